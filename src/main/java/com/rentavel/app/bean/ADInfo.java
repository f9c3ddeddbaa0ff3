/*
 * Holder for one carousel ad. Both fields start as empty strings, not null, until they are set.
 */
package com.rentavel.app.bean;

/**
 * 轮播广告：content 为点击后打开的地址，url 为图片地址
 */
public class ADInfo {
	private String content = "";
	private String url = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
