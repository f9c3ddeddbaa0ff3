/*
 * Callback that receives the large-image URL of a clicked web-view image.
 */
package com.rentavel.app.util;

public interface OnWebViewImageListener {
	public void onImageClick(String bigImageUrl);
}
