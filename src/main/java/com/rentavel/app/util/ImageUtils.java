/*
 * Writes a bitmap as a JPEG at the given path, creating parent directories first; quality goes
 * straight to Bitmap.compress, and IO exceptions reach the caller.
 */
package com.rentavel.app.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 把图片以JPEG保存到存储卡上的 filePath
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}
}
