/*
 * Wraps one UDP socket aimed at a fixed server host and port. connect() must run first: it creates
 * the socket and connects it to the server, and sendmessage() returns without sending while the
 * socket field is still null. sendmessage() turns a string into bytes with the platform default
 * charset and sends them as one datagram. The constructor relaxes StrictMode so these blocking
 * calls may run on the calling thread. ReceiveThread loops forever, blocking on receive into the
 * shared inBuff/inPacket pair whenever the socket reports connected.
 */
package com.rentavel.app.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.rentavel.app.api.URLs;
import com.rentavel.app.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * 封装UDP socket，负责与服务器收发消息
 */

@SuppressLint("NewApi")
@TargetApi(9)
public class SocketManager {
	final String TAG = "SocketManager";

	// 服务器地址
	public final static String DEST_IP = URLs.FILE_HOST;
	public final static int DEST_PORT = 60002;
	/**
	 * Size of the single receive buffer; DatagramSocket.receive cuts any longer datagram down to
	 * these 4096 bytes.
	 */
	private final static int DATA_LEN = 4*1024;
	Context mcontext;

	/**
	 * Set true by a successful connect() and never reset in this class; isConnect() only reports
	 * this flag.
	 */
	boolean _connect;


	DatagramSocket socket;

	// 保存上一次接收到包数据的时间
	Date lastKeepAliveOkTime;

	boolean authentication;

	private ReceiveThread mReceiveThread = null;
	boolean receiveStop = true;
	private DatagramPacket outPacket;
	/**
	 * inBuff and inPacket are reused for every receive, so each datagram must be turned into a
	 * string before the next receive overwrites the buffer.
	 */
	byte[] inBuff = new byte[DATA_LEN];
	private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);


	// 构造函数
	@SuppressLint("NewApi")
	@TargetApi(9)
	public SocketManager(Context context) {
		mcontext = context;
		outPacket = null;
		socket = null;
		// 允许在主线程进行网络操作
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll lifts the thread policy of the calling thread, so socket calls made on
			// that thread do not throw NetworkOnMainThreadException.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	private class ReceiveThread extends Thread {
		ReceiveThread() {
		}

		public void run() {
			// The loop has no exit; any exception is logged and the next pass starts at once.
			while (true) {
				try {

					LogUtil.e(TAG, "监听中...:" + socket.isConnected());
					if (socket != null && socket.isConnected()) {
						socket.receive(inPacket);
						// Only the received length is decoded, so a 5-byte datagram yields a
						// 5-character ASCII string even though inBuff holds 4096 bytes.
						String str_data = new String(inBuff, 0, inPacket.getLength());

					} else {
						if (socket != null) {
							LogUtil.e(TAG, "链接状态:" + socket.isConnected());
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "监听出错:" + e.toString());
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 检查是否已经连接
	 *
	 * @return true已经连接
	 */
	public boolean isConnect() {
		return _connect;
	}

	/**
	 * 连接之后收到服务器返回
	 *
	 * @return
	 */
	public boolean isAuthentication() {
		return authentication;
	}

	/**
	 * 连接到服务器
	 */
	public void connect() {
		LogUtil.e(TAG, "准备链接...");
		try {
			// Binds the local port to the same number as the server port, then connects to the
			// server so that sendmessage's isConnected check passes. If the port is already
			// taken, this throws, the previous socket field is kept and _connect is left
			// unchanged.
			socket = new DatagramSocket(DEST_PORT);
			socket.connect(InetAddress.getByName(DEST_IP), DEST_PORT);
			_connect = true;
			receiveStop = false;
			LogUtil.e(TAG, "链接成功.");
		} catch (Exception e) {
			LogUtil.e(TAG, "链接出错." + e.getMessage().toString());

			e.printStackTrace();
		}

	}

	/**
	 * 发送string类型信息到服务器
	 *
	 * @param msg 用IM封包协议的String类信息
	 */
	public void sendmessage(String msg) {

		if (checkIsAlive() == false) {
			return;
		}
		LogUtil.e(TAG, "准备发送消息:" + msg);
		try {
			if (socket != null && socket.isConnected()) {
				// A new packet is addressed to the server on each call; setData then resets offset
				// to 0 and length to the byte count, so "abc" sends exactly 3 bytes.
				outPacket = new DatagramPacket(new byte[0], 0, InetAddress.getByName(DEST_IP), DEST_PORT);
				byte[] buff = msg.getBytes();
				outPacket.setData(buff);
				socket.send(outPacket);
			}
			LogUtil.e(TAG, "发送成功!");

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * 检查socket是否已创建
	 *
	 * @return true已经创建
	 */
	boolean checkIsAlive() {
		// True only means connect() has assigned a socket, not that the socket is still connected.
		if (socket != null) {
			return true;
		} else {
			return false;
		}
	}

}
