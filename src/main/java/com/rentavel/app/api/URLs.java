/*
 * Collects the server endpoint URLs as string constants built by joining the scheme, the host and
 * a path. Templates containing %s need one value supplied, for example with String.format, before
 * a request can use them; the others are complete as they stand.
 */
package com.rentavel.app.api;

/**
 * 网络地址接口
 */
public class URLs {

	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	/**
	 * The port is part of the host string, so every URL built from HOST carries it explicitly.
	 */
	public final static String HOST = "api.service.example:80";
	// 文件服务器与消息服务器地址（运行与测试时用 -Drentavel.fileHost 指向本机）
	public final static String FILE_HOST = System.getProperty("rentavel.fileHost", "203.0.113.10");

	/**
	 * Unlike URL_API_HOST, this has no trailing slash, so a path appended to it must bring its own
	 * leading slash.
	 */
	public final static String URL_IMG_HOST = HTTP + HOST;
	/**
	 * Every endpoint below appends a path without a leading slash, so each relies on this trailing
	 * slash to separate host and path.
	 */
	public final static String URL_API_HOST = HTTP + HOST + "/";

	private final static String URL_SPLITTER = "/";
	private final static String URL_UNDERLINE = "_";

	/**
	 * No placeholder here: LOGIN and REGISTER can be used directly, being HTTP, HOST, a slash and
	 * the controller path.
	 */
	public final static String LOGIN = URL_API_HOST + "Account/Login";
	public final static String REGISTER = URL_API_HOST + "Account/Register";
	/**
	 * The %s sits as the first path segment, so String.format(GET_PHONE, "abc") gives URL_API_HOST
	 * followed by abc/UserPhone/GetPhone; the other UserPhone templates have the same shape.
	 */
	public final static String GET_PHONE = URL_API_HOST + "%s/UserPhone/GetPhone";
	public final static String ADD_PHONE = URL_API_HOST + "%s/UserPhone/AddPhone";
	public final static String DeletePhone = URL_API_HOST + "%s/UserPhone/Delete";
	public final static String GET_CONFIG = URL_API_HOST + "%s/UserPhone/GetConfig";
	public final static String SAVE_SINGLE_CONFIG = URL_API_HOST + "%s/UserPhone/SaveConfig";
	public final static String SAVE_ALL_CONFIG = URL_API_HOST + "%s/UserPhone/SaveAllConfig";
	// 注册验证码
	public final static String GET_CODE = URL_API_HOST + "VerificationCode/GetMobileVerCode";

	/**
	 * This is also a single-%s template; formatting it with no argument throws
	 * MissingFormatArgumentException.
	 */
	public final static String UPLOAD_PHOTO = URL_API_HOST + "%s/Image/Upload";

	// 语音留言
	public final static String UPLOAD_VOICE = URL_API_HOST + "%s/VoiceRecord/AddUserVoice";

	public final static String GET_VOICE = URL_API_HOST + "%s/VoiceRecord/GetVoice";
	public final static String DeleteUserVoice = URL_API_HOST + "%s/VoiceRecord/DeleteUserVoice";
	public final static String FeedBack = URL_API_HOST + "%s/FeedBack/Add";

	// 绑定获取验证码接口
	public final static String GetEmailVerCode = URL_API_HOST + "%s/VerificationCode/GetEmailVerCode";
	// 验证验证码
	public final static String ValidateEmailCode = URL_API_HOST + "%s/VerificationCode/ValidateEmailCode";
	// 绑定微信
	public final static String BIND_WEIXIN = URL_API_HOST + "%s/Account/BindWeiXin";
	// 根据通讯录获取我的未接电话记录
	public final static String GetListByCaller = URL_API_HOST + "%s/MissedCall/GetListByCaller";
	// 获取我的未接电话记录未读数
	public final static String GetUnReadCount = URL_API_HOST + "MissedCall/GetUnReadCount";
	// 广告获取接口
	public final static String Advertisement = URL_API_HOST + "%s/Advertisement/GetList";
	// 修改昵称

	public final static String ModifyUserInfo = URL_API_HOST + "%s/Account/ModifyUserInfo";
	// 添加通话记录
	public final static String CallRecord = URL_API_HOST + "%s/CallRecord/Add";
	// 获取我的未接电话（分页）

	public final static String GetList = URL_API_HOST + "%s/MissedCall/GetList";
	// 获取未读未接电话列表

	public final static String GetUnReadList = URL_API_HOST + "%s/MissedCall/GetUnReadList";
	// 删除未接电话数据

	public final static String DeleteMissedCall = URL_API_HOST + "%s/MissedCall/Delete";
	// 添加消费数据
	public final static String ConsumptionAdd = URL_API_HOST + "%s/Consumption/Add";
	// 获取消费数据
	public final static String ConsumptionGetList = URL_API_HOST + "%s/Consumption/GetList";
	// 设置密码

	public final static String SetPassword = URL_API_HOST + "%s/Account/SetPassword";

	// 开通会员

	public final static String OpenMembership = URL_API_HOST + "%s/Account/OpenMembership";

	// 通话统计更新
	public final static String SyncCallRecordStatus = URL_API_HOST + "%s/UserCallStatus/Sync";

	// 获取用户通话统计
	public final static String GetCallRecordStatus = URL_API_HOST + "%s/UserCallStatus/Get";

}
