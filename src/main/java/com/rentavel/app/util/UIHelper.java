/*
 * Shows short toasts from a string or a string resource id, and loads an image URL into an
 * ImageView through Glide using the view's context.
 */
package com.rentavel.app.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

/**
 * 界面帮助：提示与头像
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload treats msg as a string resource id, not as text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载网络头像
	 */
	public static void showUserFace(ImageView imgFace, String faceURL) {
		Glide.with(imgFace.getContext()).load(faceURL).into(imgFace);
	}
}
