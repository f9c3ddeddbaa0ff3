/*
 * Static helpers for UTF-8 text in app-private files, for splitting file names out of paths, and
 * for creating, deleting and emptying files on disk. IO failures in write, read and createFile are
 * logged through LogUtil and swallowed. Callers then see an empty string, or a File object whose
 * file may not exist, rather than an exception.
 */
package com.rentavel.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：应用私有文件的读写，及存储卡上的文件
 */
public class FileUtils {

	/**
	 * 写入应用私有文件（覆盖）
	 */
	public static void write(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any existing content of the file.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			LogUtil.e("FileUtils", e.toString());
		}
	}

	/**
	 * 读取应用私有文件，读不到时返回""
	 */
	public static String read(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The bytes are gathered in 1 KB chunks and decoded once at the end, so a multi-byte
			// character split across chunks still decodes correctly.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e("FileUtils", e.toString());
		}
		return "";
	}

	/**
	 * 路径中的文件名，如 a/b/c.wav 得 c.wav
	 */
	public static String getFileName(String filePath) {
		// With no separator, lastIndexOf gives -1 and +1 gives 0, so "c.wav" comes back whole.
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 不带扩展名的文件名，如 a/b/c.wav 得 c
	 */
	public static String getFileNameNoFormat(String filePath) {
		String name = getFileName(filePath);
		int point = name.lastIndexOf('.');
		// The last dot is cut, so "a/archive.tar.gz" gives "archive.tar".
		return point == -1 ? name : name.substring(0, point);
	}

	/**
	 * 在目录下建文件（目录不存在时先建目录）
	 */
	public static File createFile(String folderPath, String fileName) {
		File folder = new File(folderPath);
		folder.mkdirs();
		File file = new File(folder, fileName);
		try {
			// createNewFile leaves an existing file untouched, and the File is returned whether or
			// not creation worked.
			file.createNewFile();
		} catch (IOException e) {
			LogUtil.e("FileUtils", e.toString());
		}
		return file;
	}

	/**
	 * 删除存储卡上的文件，path 相对存储卡根目录
	 */
	public static boolean deleteFile(String path) {
		// The path is appended as-is, so it must begin with a separator, e.g. "/rec/a.wav".
		File file = new File(Environment.getExternalStorageDirectory() + path);
		// Directories and missing paths give false without deleting anything.
		return file.isFile() && file.delete();
	}

	/**
	 * 清空目录下的全部文件，目录本身保留
	 */
	public static void clearFileWithPath(String folderPath) {
		File[] files = new File(folderPath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Emptying a subdirectory first lets its own delete succeed, so nested folders go
				// too and only the top folder remains.
				clearFileWithPath(f.getAbsolutePath());
			}
			f.delete();
		}
	}
}
