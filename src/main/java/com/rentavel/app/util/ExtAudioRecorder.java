/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into a WAV file. prepare opens the
 * AudioRecord and the file and reserves 44 zero bytes for the header. start runs a thread that
 * copies each read into the file and adds to payloadSize. stop clears the flag, joins that thread,
 * then seeks to 0 and writes the RIFF header using the final count. The intended order is
 * setOutputFile, prepare, start, stop, release.
 */
package com.rentavel.app.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用 AudioRecord 录制 WAV（16位单声道 PCM），停止时写入文件头
 */
public class ExtAudioRecorder {
	private static final String TAG = "ExtAudioRecorder";
	private static final int RATE = 8000;

	private String filePath;
	private AudioRecord audioRecord;
	private RandomAccessFile out;
	private int bufferSize;
	private int payloadSize;
	private Thread recordThread;
	/**
	 * Volatile, so the recording thread sees the false written by stop and leaves its loop.
	 */
	private volatile boolean recording = false;

	/**
	 * 本应用只录非压缩格式，参数保留调用方的写法
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
		// The flag is ignored; each call returns a new recorder.
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	public void prepare() {
		try {
			// The smallest buffer the platform allows is also the size of each read chunk.
			bufferSize = AudioRecord.getMinBufferSize(RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			out = new RandomAccessFile(filePath, "rw");
			out.setLength(0);
			out.write(new byte[44]); // 文件头在 stop 时写
			payloadSize = 0;
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	public void start() {
		// A second start while recording, or a start after stop has nulled out, does nothing.
		if (recording || out == null) {
			return;
		}
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					int len = audioRecord.read(buffer, 0, buffer.length);
					if (len > 0) {
						try {
							out.write(buffer, 0, len);
							// payloadSize is written only by this thread; stop reads it after
							// join, so the header gets the final count.
							payloadSize += len;
						} catch (IOException e) {
							LogUtil.e(TAG, e.toString());
						}
					}
				}
			}
		};
		recordThread.start();
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			// Joining first means no late write can land after seek(0) moves the file pointer.
			recordThread.join();
			audioRecord.stop();
			out.seek(0);
			out.writeBytes("RIFF");
			// RandomAccessFile writes big-endian, so reverseBytes makes each field little-endian.
			// One second of audio is 16000 bytes, which gives a RIFF size of 36 + 16000 = 16036.
			out.writeInt(Integer.reverseBytes(36 + payloadSize));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1)); // PCM
			out.writeShort(Short.reverseBytes((short) 1)); // 单声道
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeInt(Integer.reverseBytes(RATE * 2)); // 每秒字节数
			// Block align is 2 bytes per frame, followed by 16 bits per sample.
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(payloadSize));
			out.close();
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		// Cleared even when the header write fails, so a later start returns until prepare runs
		// again.
		out = null;
	}

	public void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
