/*
 * Wraps the app's server API in static methods that each build a parameter map, put the stored
 * access token into a URL template, send a multipart POST through _post and turn the reply into a
 * bean with that bean's parse method. _post is the hub: it attaches the cached cookie and user
 * agent, tries the request at most twice, stores any cookies the server returns, logs the request
 * with passwords masked, and turns error replies into messages for the context's unlogin handler.
 * Account, token and cookie live in context properties; getAccount and getAccessToken reread them
 * on every call. A few calls use GET (http_get, getNetBitmap), with the same retry loop.
 */
package com.rentavel.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.Advertment;
import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.bean.CoinRecordEntity;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.Update;
import com.rentavel.app.bean.User;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Holds no per-instance state; everything is static, so the cookie and user-agent caches are
 * shared by every caller in the process.
 */
public class ApiClient {
	public static final String UTF_8 = "UTF-8";
	public static final String DESC = "descend";
	public static final String ASC = "ascend";
	/**
	 * Type codes compared against PhoneInfoEntity.getType() in setPhoneSingle to pick which
	 * leave-word flag is sent.
	 */
	public static final int Unconditional = 1;
	public static final int OnBusy = 2;
	public static final int NoReply = 3;
	public static final int NoReachable = 4;
	/**
	 * Upper bound on attempts in each retry loop: the counter starts at 0 and a failure raises it
	 * to 1, which is below 2, so the request runs again once; a second failure raises it to 2 and
	 * the error is thrown.
	 */
	private static final int RETRY_TIME = 2;

	private static String Tag = "ApiClient";
	/**
	 * In-memory copy of the cookie string; getCookie falls back to the stored CONF_COOKIE property
	 * when it is null or empty, and _post refreshes both after each successful reply that carries
	 * cookies.
	 */
	private static String appCookie;
	private static String appUserAgent;
	/**
	 * Overwritten by every getAccount call, so this value only mirrors the last property read.
	 */
	private static String account = "";
	private static String accessToken;
	/**
	 * Both values are milliseconds, so connecting and waiting for data each time out after 20
	 * seconds.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	/**
	 * 清理Cookie
	 */
	public static void cleanCookie() {
		// Setting the cache to empty makes the next getCookie reload it from the stored property
		// instead of reusing the old string.
		appCookie = "";
	}

	/**
	 * 获取cookie
	 */
	private static String getCookie(AppContext appContext) {
		// Only the first call, or the first after cleanCookie, reads the property; later calls
		// return the cached string.
		if (appCookie == null || appCookie == "") {
			appCookie = appContext.getProperty(AppConfig.CONF_COOKIE);
		}
		return appCookie;
	}

	/**
	 * 清理account
	 */
	public static void cleanAccount() {
		account = null;
	}

	public static String getAccount(AppContext appContext) {
		// Reads the property every time rather than trusting the static field, so a login that
		// stored a new account is seen at once.
		account = appContext.getProperty("user.account");
		return account;
	}

	public static String getAccessToken(AppContext appContext) {
		// Like getAccount, rereads the property on each call so the URL templates always get the
		// currently stored token.
		accessToken = appContext.getProperty("user.accessToken");
		return accessToken;
	}

	public static void setAccessToken(AppContext appContext, String accessToken) {
		// Only the property is written; the static field picks up the new token the next time
		// getAccessToken runs.
		appContext.setProperty("user.accessToken", accessToken);
	}

	/**
	 * 获取UserAgent
	 */
	private static String getUserAgent(AppContext appContext) {
		// Built once and cached; the format is LDTX/<versionName>_<versionCode>/Android/<OS
		// release>/<device model>/<app id>.
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("LDTX");
			ua.append('/' + appContext.getPackageInfo().versionName + '_' + appContext.getPackageInfo().versionCode);// App版本
			ua.append("/Android");// 手机系统平台
			ua.append("/" + Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + Build.MODEL); // 手机型号
			ua.append("/" + appContext.getAppId());// 客户端唯一标识
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	// access_token:修改密码
	public static Result SetPassword(AppContext appContext, String OldPassword,
			String NewPassword) throws AppException {
		// Same shape as most calls below: a map of form fields sent as multipart string parts, the
		// stored access token placed in the URL template, and the reply parsed into a Result.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("OldPassword", OldPassword);
		params.put("NewPassword", NewPassword);

		// String.format puts the token into the URL template; if no token is stored,
		// getAccessToken returns whatever the property holds.
		String url = String.format(URLs.SetPassword, getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			// Any failure, including a Result.parse failure, is logged when it is already an
			// AppException and is then wrapped by AppException.network before it reaches the
			// caller.
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	
	// access_token:意见反馈
	public static Result FeedBack(AppContext appContext, String Title,
			String Content) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("Title", Title);
		params.put("Content", Content);

		String url = String.format(URLs.FeedBack, getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	
	// 获取验证码
	public static Result getCode(AppContext appContext, String mobile)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		// The channel name from resources is sent as the origin of the request.
		params.put("origin", appContext.getString(R.string.channel_name));
		// Requesting a code needs no token, so the URL constant is used as is.
		String url = URLs.GET_CODE;
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	public static Result ModifyUserInfo(AppContext appContext, User user)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("Name", user.getName());
		params.put("Sex", user.getSex());
		params.put("RemindType", user.getRemindType());
		params.put("Email", user.getEmail());
		params.put("Address", user.getAddress());
		// All seven user fields are sent on every call; null getters become the text "null"
		// because _post uses String.valueOf.
		params.put("HeadImg", user.getHeadImg());

		String url = String.format(URLs.ModifyUserInfo,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	
	//access_token:发送邮箱验证码
	public static Result getEmailCode(AppContext appContext,String Email) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Email", Email);
		String url = String.format(URLs.GetEmailVerCode,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	
	//access_token:验证邮箱验证码
	public static Result ValidateEmailCode(AppContext appContext,String Email,String Code) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Email", Email);
		params.put("Code", Code);
		String url = String.format(URLs.ValidateEmailCode,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:绑定微信
	public static Result bindWeiXin(AppContext appContext, String WeiXin)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("WeiXin", WeiXin);
		String url = String.format(URLs.BIND_WEIXIN,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// 注册->验证帐号
	// account:输入的手机号或邮箱
	// code:验证码
	public static Result register(AppContext appContext, String account,
			String code) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("code", code);
		// Takes the account from the argument, not from stored properties, because registration
		// happens before anything is stored.
		String url = URLs.REGISTER;
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:添加用户号码
	// account:登陆帐号
	// phone:手机号
	// code:验证码
	public static Result addPhone(AppContext appContext, String phone,
			String code) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("phone", phone);
		params.put("code", code);
		String url = String.format(URLs.ADD_PHONE, getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:删除用户提示语音
	// VoiceID: 提示语音id
	public static Result deleteVoiceByID(AppContext appContext, int VoiceID)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// The numeric id is sent as text, since _post turns every value into a string part.
		params.put("ID", VoiceID);

		String url = String.format(URLs.DeleteUserVoice,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	//access_token:删除一条未接电话
	public static Result deleteMissCalledByID(AppContext appContext,int id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// The id is sent as the first element of an indexed ids[] field, so the endpoint receives
		// a one-item list.
		params.put("ids[0]", id);

		String url = String.format(URLs.DeleteMissedCall,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:删除用户号码
	// account:登录帐号
	// ids: 设置手机Configid
	public static Result deletePhoneByID(AppContext appContext, int id)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// Same indexed ids[0] form as deleteMissCalledByID, for a single phone configuration id.
		params.put("ids[0]", id);

		String url = String.format(URLs.DeletePhone,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}


	
	//access_token:钱包消费
	//Money:消费金额
	public static Result ConsumptionAdd(AppContext appContext,int Money,String Remarks) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// Money is an int and is sent as its decimal text.
		params.put("Money", Money);
		params.put("Remarks", Remarks);

		String url = String.format(URLs.ConsumptionAdd,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
		
	}
	
	//access_token:开通会员
	public static Result OpenMembership(AppContext appContext,int Type) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// The Type code is forwarded as given; its meaning is decided by the server.
		params.put("Type",Type);

		String url = String.format(URLs.OpenMembership,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
		
	}
	
	// access_token:保存全部设置
	// phone:手机号
	// IsOpen:是否开启电话助手
	// VoiceRecordID:提示信息id
	public static Result setPhoneAll(AppContext appContext,
			PhoneInfoEntity phoneInfo) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("phone", phoneInfo.getPhone());
		// The entity stores IsOpen as an int; only 1 maps to true, and _post sends the boolean as
		// the text "true" or "false".
		params.put("IsOpen", phoneInfo.getIsOpen() == 1 ? true : false);

		params.put("VoiceRecordID", phoneInfo.getVoiceRecordID());

		String url = String.format(URLs.SAVE_ALL_CONFIG,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:保存一条手机号设置
	// phone:手机号
	// IsOpen:是否开启电话助手
	// VoiceRecordID:提示信息id
	public static Result setPhoneSingle(AppContext appContext,
			PhoneInfoEntity phoneInfo) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("phone", phoneInfo.getPhone());
		params.put("IsOpen", phoneInfo.getIsOpen() == 1 ? true : false);
		// Type is sent as well so the server knows which per-type settings VoiceRecordID and
		// IsLeaveWord apply to.
		params.put("Type", phoneInfo.getType());
		params.put("VoiceRecordID", phoneInfo.getVoiceRecordID());
		// Exactly one of the three leave-word flags is chosen by type: for type 3 (NoReply),
		// getIsLeaveWord_noreply()==1 gives IsLeaveWord=true. For Unconditional (1) no IsLeaveWord
		// field is sent at all.
		if (phoneInfo.getType() == NoReachable) {
			params.put("IsLeaveWord",
					phoneInfo.getIsLeaveWord_unable() == 1 ? true : false);
		}
		if (phoneInfo.getType() == NoReply) {
			params.put("IsLeaveWord",
					phoneInfo.getIsLeaveWord_noreply() == 1 ? true : false);
		}
		if (phoneInfo.getType() == OnBusy) {
			params.put("IsLeaveWord",
					phoneInfo.getIsLeaveWord_busy() == 1 ? true : false);
		}

		String url = String.format(URLs.SAVE_SINGLE_CONFIG,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:广告列表
	public static ArrayList<Advertment> getAdvertments(AppContext appContext)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 5);
		String url = String.format(URLs.Advertisement,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			// The first argument to parseList is passed as true here, as in the other list
			// parsers.
			return Advertment.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:单个电话未接详情
	public static ArrayList<MissPhoneEntity> getOnePhoneDetail(
			AppContext appContext, String phone, int page, int rows)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("phone", phone);
		// page and rows select one page of results; both are sent as decimal text.
		params.put("page", page);
		params.put("rows", rows);

		String url = String.format(URLs.GetListByCaller,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return MissPhoneEntity.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}
	
	//access_token:钱包消费记录
	public static ArrayList<CoinRecordEntity> ConsumptionGetList(AppContext appContext, int page, int rows)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("page", page);
		params.put("rows", rows);

		String url = String.format(URLs.ConsumptionGetList,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return CoinRecordEntity.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:未接接口
	public static ArrayList<MissPhoneEntity> getMissPhones(
			AppContext appContext, int page, int rows) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("page", page);
		params.put("rows", rows);

		String url = String.format(URLs.GetList,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return MissPhoneEntity.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:提醒消息列表
	public static ArrayList<MissPhoneEntity> getUnReadMissPhones(
			AppContext appContext) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));

		String url = String.format(URLs.GetUnReadList,
				getAccessToken(appContext));
		try {

			String reponseString = _post(appContext, url, params, null);
			// The unread list uses its own parser, parseUnReadList, not parseList.
			return MissPhoneEntity.parseUnReadList(true, appContext,
					reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:批量查询电话设置
	public static ArrayList<PhoneInfoEntity> getInfos(AppContext appContext)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));

		String url = String.format(URLs.GET_PHONE, getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return PhoneInfoEntity.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token:查询一条手机号设置
	public static PhoneInfoEntity getInfoDetail(AppContext appContext,
			String phone) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		params.put("phone", phone);

		String url = String.format(URLs.GET_CONFIG,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			// Returns one entity parsed from the reply, not a list.
			return PhoneInfoEntity.parseDetail(true, appContext,
					reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	// access_token：获取用户提示音列表
	public static ArrayList<VoiceEntity> getVoice(AppContext appContext)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));// 帐号
		String url = String.format(URLs.GET_VOICE, getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return VoiceEntity.parseList(true, appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}
	}

	/**
	 * 查询未读未接电话的数量
	 * 
	 * @param appContext
	 * @return 未登录或无网络时返回0
	 * @throws AppException
	 */
	public static int getUnReadNumber(AppContext appContext)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		int result = 0;
		String account = getAccount(appContext);
		// Returns 0 without any request when no account is stored, so callers can poll this before
		// login.
		if (account == null || account.equals("")) {
			LogUtil.e(Tag, "account == null");
			return result;
		} else {
			// A network type of 0 is treated as no connection: only a log line is written and 0 is
			// returned.
			if (appContext.getNetworkType() == 0) {
				LogUtil.e(Tag, "getNetworkType() == 0");
			} else {
				params.put("account", getAccount(appContext));
				// This URL is not formatted with a token, so only the account field identifies the
				// user.
				String url = URLs.GetUnReadCount;
				try {
					// Passes false so an error reply is not sent to the unlogin handler; the raw
					// body is parsed as a number instead.
					String reponseString = _post(appContext, url, params,
							null, false);// 不需要在自身解析错误了
					// A body that is not an integer gives the default, so an error reply yields 0.
					result = StringUtils.toInt(reponseString, 0);
				} catch (Exception e) {
					// AppException from the request is swallowed and 0 returned; any other
					// exception is wrapped and thrown.
					if (e instanceof AppException) {
						return result;
					}
					throw AppException.network(e);
				}
			}
		}
		return result;
	}

	// 登录
	public static User login(AppContext appContext, String username,
			String pwd, boolean isAutoDeal) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", username);
		params.put("password", pwd);
		// The push id is derived from the user name, e.g. user "alice" gives /dhms/user/alice.
		params.put("Device_PushID", "/dhms/user/" + username);
		params.put("client", "android");
		params.put("code", appContext.getResources().getString(
                        R.string.channel_name));
		String loginurl = URLs.LOGIN;
		try {
			// isAutoDeal goes to _post as isDealMessage; _post itself passes false when it logs in
			// again, so an error from that login does not start another round of error handling.
			String reponseString = _post(appContext, loginurl, params, null,
					isAutoDeal);
			return User.parse(appContext, reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			throw AppException.network(e);
		}

	}

	private static HttpClient getHttpClient() {

		// A new client is built for every attempt, so no connection or cookie state carries over
		// between requests apart from the Cookie header set on the method.
		HttpClient httpClient = new HttpClient();
		// Browser-compatible cookie handling lets the client accept the server's Set-Cookie
		// values, which _post then reads from the client state.
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置 默认的超时重试处理策略
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// 设置 连接超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置 读数据超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_SOCKET);

		// Makes UTF-8 the body charset so non-ASCII field values are encoded the same way as the
		// StringPart charset.
		httpClient.getParams().setContentCharset(UTF_8);
		
		return httpClient;
	}

	/**
	 * Builds a GET with fixed Host and Keep-Alive headers plus the given cookie and user agent;
	 * getNetBitmap passes null for both.
	 */
	private static GetMethod getHttpGet(String url, String cookie,
			String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		// 设置 请求超时时间
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		// The Host header is always URLs.HOST, whatever host the url argument names.
		httpGet.setRequestHeader("Host", URLs.HOST);
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	private static PostMethod getHttpPost(String url, String cookie,
			String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.setRequestHeader("Host", URLs.HOST);
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	private static String http_get(AppContext appContext, String url)
			throws AppException {
		// Cookie and user agent are read once before the loop, so both attempts send the same
		// headers.
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);

		GetMethod httpGet = null;
		String responseBody = "";
		int time = 0;
		// Each pass builds a fresh client and method; a successful read leaves with break, a
		// failure either sleeps one second and continues or throws once RETRY_TIME attempts are
		// used.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, cookie, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				// A non-200 status is thrown as an HTTP AppException.
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				responseBody = httpGet.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				// The first HttpException is retried after a one-second pause; the second is
				// rethrown as an HTTP AppException.
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				// I/O failures such as timeouts follow the same two-attempt rule but end as a
				// network AppException.
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// Releases the connection after each attempt, whether it succeeded, is about to
				// retry, or is throwing.
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		return responseBody;
	}

	private static String _post(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws AppException {
		// The short form always handles error replies (isDealMessage true), so server errors reach
		// the unlogin handler.
		return _post(appContext, url, params, files, true);
	}

	// 这个地方有文件上传，因此和params 参数的差别就在于 MultipartRequestEntity 这里
	private static String _post(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files,
			boolean isDealMessage) throws AppException {
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);

		PostMethod httpPost = null;
		// 上传文件
		int fileLen = files == null ? 0 : files.size();
		int paramLen = params == null ? 0 : params.size();

		int size = fileLen + paramLen;
		Part[] parts = new Part[size];

		int partLen = 0;
		if (params != null) {

			for (String name : params.keySet()) {
				// Every value goes through String.valueOf, so numbers and booleans become text and
				// a null value becomes "null".
				parts[partLen] = new StringPart(name,
						String.valueOf(params.get(name)), UTF_8);
				partLen++;
			}
		}
		if (files != null) {
			for (String file : files.keySet()) {
				try {
					// Each file is added under its map key as the form field name.
					parts[partLen] = new FilePart(file, files.get(file));
					LogUtil.e(Tag, file + "=>" + files.get(file).getAbsolutePath());
				} catch (FileNotFoundException e) {
					LogUtil.e(Tag, e.toString());
				}
				partLen++;
			}
		}
		//----------------------------------------------------------

		String responseBody = "";
		int time = 0;
		// Same two-attempt loop as http_get; the parts array is built once above and reused by a
		// second attempt.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpPost = getHttpPost(url, cookie, userAgent);
				// A multipart body is sent even when there are no files, so every call to the
				// server is multipart/form-data.
				httpPost.setRequestEntity(new MultipartRequestEntity(parts,
						httpPost.getParams()));
				int statusCode = httpClient.executeMethod(httpPost);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				} else if (statusCode == HttpStatus.SC_OK) {
					// After a 200 reply, every cookie held by the client is joined into one
					// string, e.g. two cookies a=1 and b=2 give a=1;b=2;.
					Cookie[] cookies = httpClient.getState().getCookies();
					String tmpcookies = "";
					for (Cookie ck : cookies) {
						tmpcookies += ck.toString() + ";";
					}
					// 保存cookie
					if (appContext != null && tmpcookies != "") {
						appContext.setProperty(AppConfig.CONF_COOKIE, tmpcookies);
						appCookie = tmpcookies;
					}
				}
				responseBody = httpPost.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				LogUtil.e(Tag, e.toString());
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpPost.releaseConnection();

			}

		} while (time < RETRY_TIME);

		// Builds one log entry with the url, every field and the full reply body.
		String url_ = "网络请求 url:\n" + url;
		String key_and_value = "\n参数：\n";
		if (params != null) {
			for (String name : params.keySet()) {
				// 密码不写入日志
				String value = name.toLowerCase().contains("password") ? "******"
						: String.valueOf(params.get(name));
				key_and_value += "" + name + " ="
						+ value + "\n";
			}
		}
		String result_ = "\n返回值：\n" + responseBody;
		LogUtil.e(Tag, url_ + key_and_value + result_);

		// Only replies whose text contains error_code are parsed for errors, and only when the
		// caller asked for that handling.
		if (isDealMessage && responseBody.contains("error_code")) {// 处理错误信息
			try {
				Result res = Result.parse(responseBody);
				// Every error branch sends a Message to the unlogin handler and sets the body to
				// null, so the caller gets null instead of the error text.
				if (res.getError_code() == -995) {// 用户在其他地方登录
					Message msg = new Message();
					msg.what = -995;
					msg.obj = "" + res.getError_description();
					appContext.getUnLoginHandler().sendMessage(msg);
					responseBody = null;
				} else if (res.getError_code() == -996) {// token验证拒绝
					// On this code the saved login info is used to log in again at once with the
					// stored account and password.
					AppContext ac = (AppContext) appContext
							.getApplicationContext();
					User user = ac.getLoginInfo();
					LogUtil.e("Appclient", user.toString());
					// isAutoDeal is false here so an error reply to this login is not routed back
					// through this block.
					User reggin_user = login(appContext, user.getAccount(),
							user.getPassword(), false);// 不在自身处理错误
					Message msg = new Message();
					// A successful re-login sends what 997, telling the UI to repeat its request;
					// a failed one sends -995, the same code as being logged in elsewhere.
					if (reggin_user.getValidate().OK()) {// 若验证成功，再次请求上次数据，不弹出对话框
						msg.obj = "验证成功，请重新请求";
						msg.what = 997;
					} else {// 若验证失败，要主动弹出对话框
						msg.obj = "" + res.getError_description();
						msg.what = -995;
					}
					appContext.getUnLoginHandler().sendMessage(msg);
					responseBody = null;
				} else {
					// Any other error code reaches the handler as what -1 with the server's
					// description.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "" + res.getError_description();
					appContext.getUnLoginHandler().sendMessage(msg);
					responseBody = null;
				}
			} catch (Exception e) {
				LogUtil.e(Tag, "" + e.toString());
			}
		}
		return responseBody;
	}

	private static Result http_post(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws AppException, IOException {
		// Uploads use the default error handling and parse the reply into a Result.
		String response = _post(appContext, url, params, files);
		return Result.parse(response);
	}

	public static Bitmap getNetBitmap(String url) throws AppException {
		Bitmap bitmap = null;

		GetMethod httpGet = null;
		int time = 0;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				// Images are fetched without cookie or user-agent values, and with the same
				// two-attempt retry as http_get.
				httpGet = getHttpGet(url, null, null);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				InputStream inStream = httpGet.getResponseBodyAsStream();

				// BitmapFactory.decodeStream returns null when the bytes are not a decodable
				// image, so the caller can get null after a 200 reply.
				bitmap = BitmapFactory.decodeStream(inStream);

				inStream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);

		return bitmap;
	}

	public static Update checkVersion(AppContext appContext)
			throws AppException {
		String check_url = "";
		try {
			// The GET body is turned back into bytes with the platform default charset before
			// Update.parse reads it as a stream.
			return Update.parse(new ByteArrayInputStream(http_get(appContext,
					check_url).getBytes()));
		} catch (Exception e) {
			// AppException is rethrown unchanged here, unlike the wrapping pattern in the form
			// calls; other exceptions become network errors.
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	// 上传用户提示语音 access_token
	public static Result updateVoiceFile(AppContext appContext, User user,
			File voiceFile, String FileName) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Account and token come from the given User object, not from stored properties.
		params.put("account", user.getAccount());
		params.put("FileName", FileName);

		Map<String, File> files = new HashMap<String, File>();
		// The voice file is sent under the field name VoiceFile alongside the account and FileName
		// string parts.
		files.put("VoiceFile", voiceFile);
		String url = String.format(URLs.UPLOAD_VOICE, user.getAccess_token());
		try {
			return http_post(appContext, url, params, files);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	// 修改头像 access_token
	public static Result updatePortrait(AppContext appContext, File portrait)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		String url = String.format(URLs.UPLOAD_PHOTO,
				getAccessToken(appContext));
		Map<String, File> files = new HashMap<String, File>();
		// The portrait image is sent under the field name ImageFile; account and token come from
		// stored properties.
		files.put("ImageFile", portrait);
		try {
			return http_post(appContext, url, params, files);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	// 获取 call_record 登录后才能获取数据
	public static CallRecordStatus getCallRecordStatus(AppContext appContext)
			throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));

		String url = String.format(URLs.GetCallRecordStatus,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			// The reply is parsed into a CallRecordStatus rather than a plain Result.
			return CallRecordStatus.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			e.printStackTrace();
			throw AppException.network(e);
		}
	}

	// 同步通话录音时长
	public static Result syncCallRecordStatus(AppContext appContext,
			long DurationOfCall) throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", getAccount(appContext));
		// The long duration is sent as decimal text, in whatever unit the caller measured.
		params.put("DurationOfCall", DurationOfCall);

		String url = String.format(URLs.SyncCallRecordStatus,
				getAccessToken(appContext));
		try {
			String reponseString = _post(appContext, url, params, null);
			return Result.parse(reponseString);
		} catch (Exception e) {
			if (e instanceof AppException) {
				LogUtil.e(Tag, e.toString());
			}
			e.printStackTrace();
			throw AppException.network(e);
		}
	}

}
