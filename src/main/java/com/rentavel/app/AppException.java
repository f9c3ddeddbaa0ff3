/*
 * Exception whose toString is a user-facing message picked by the factory that matches the
 * failure: network, HTTP status, HTTP error, or JSON/XML parsing. The underlying exception, if
 * any, is kept as the cause.
 */
package com.rentavel.app;

/**
 * 应用程序异常；toString 是给用户看的提示（界面会直接 toast 它）
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	private String text;

	/**
	 * Private, so instances come only from the static factories below.
	 */
	private AppException(String text, Exception excp) {
		super(excp);
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	public static AppException network(Exception e) {
		return new AppException("网络连接失败，请检查网络设置", e);
	}

	public static AppException http(int code) {
		// There is no cause here; the message ends with the status code, for example 500.
		return new AppException("网络异常，错误码：" + code, null);
	}

	public static AppException http(Exception e) {
		return new AppException("网络异常，请稍后再试", e);
	}

	public static AppException json(Exception e) {
		return new AppException("数据解析异常", e);
	}

	public static AppException xml(Exception e) {
		return new AppException("数据解析异常", e);
	}
}
