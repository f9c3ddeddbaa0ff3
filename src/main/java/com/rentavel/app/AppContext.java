/*
 * Application-wide hub that screens reach through getApplication(). It keeps the login profile,
 * notification switches and per-number forwarding flags as keys in the AppConfig property store.
 * Server calls go through it by passing itself to ApiClient, and it reads the cached phone and
 * voice lists from files before asking the server. saveLoginInfo writes the login keys and
 * cleanLoginInfo removes them, while getLoginInfo builds a new User from whatever keys remain,
 * with defaults for missing ones. The login flag lives only in memory, so it starts false in each
 * new process even when a saved profile exists.
 */
package com.rentavel.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Advertment;
import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.bean.CoinRecordEntity;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.callscreen.CallScreenService;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.ui.MainActivity;
import com.rentavel.app.ui.VoiceFolderActivity;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.TimeUtils;
import com.rentavel.app.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * 全局应用程序类：登录信息、配置、缓存和服务器调用
 */
public class AppContext extends Application {

	/**
	 * Memory-only flag: saveLoginInfo sets it and cleanLoginInfo clears it, and it is never read
	 * back from the stored profile.
	 */
	private boolean login = false;
	/**
	 * Created on first use by getUnLoginHandler and reused for every later message.
	 */
	private Handler unLoginHandler;

	/**
	 * ApiClient 的错误码：-995 需重新登录，997 已重新验证，-1 其他错误
	 */
	public Handler getUnLoginHandler() {
		// Built once and bound to the main looper, so messages posted from worker threads run
		// their toast and activity start on the UI thread.
		if (unLoginHandler == null) {
			unLoginHandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// Every message is toasted whatever its code; the empty-string prefix turns a
					// null obj into the text null instead of throwing.
					UIHelper.ToastMessage(AppContext.this, "" + msg.obj);
					if (msg.what == -995) {
						// Only the re-login code clears the stored profile and opens MainActivity
						// in login mode. NEW_TASK is required because the start comes from the
						// application context, not from an activity.
						cleanLoginInfo();
						Intent intent = new Intent(AppContext.this, MainActivity.class);
						intent.putExtra("LOGINTYPE", MainActivity.LOGIN_MESSAGE);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			};
		}
		return unLoginHandler;
	}

	public boolean isNetworkConnected() {
		return getNetworkType() != 0;
	}

	/**
	 * 0：没有网络 1：WIFI 2：移动网络
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, not only mobile data, gives 2.
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public PackageInfo getPackageInfo() {
		// If the package lookup fails, an empty PackageInfo is returned. Callers never get null
		// but may see unset fields.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	// 客户端唯一标识，第一次生成后保存
	public String getAppId() {
		String uniqueID = getProperty(AppConfig.CONF_APP_UNIQUEID);
		// A missing or empty stored value counts as absent, so a new random UUID is made and
		// saved; later calls read that same value back.
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty(AppConfig.CONF_APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/************ 登录信息 ************/

	public boolean isLogin() {
		return login;
	}

	public int getVipState() {
		// Reads the stored profile, not the in-memory flag, so it reports the last saved type even
		// when isLogin is false, and User.VIP_NO when no type was saved.
		return getLoginInfo().getType();
	}

	private static String toStr(Object v) {
		// Properties does not accept null values, so null fields become empty strings, and numbers
		// become their decimal text.
		return v == null ? "" : String.valueOf(v);
	}

	public User getLoginInfo() {
		// A new User is built on every call. Missing text keys give empty strings and missing
		// number keys give the second toInt argument; for example sex and remind type default to 1
		// and ID to 0.
		Properties p = AppConfig.getAppConfig(this).get();
		User user = new User();
		user.setAccount(p.getProperty("user.account", ""));
		user.setPassword(p.getProperty("user.password", ""));
		user.setAccess_token(p.getProperty("user.accessToken", ""));
		user.setType(StringUtils.toInt(p.getProperty("user.Type"), User.VIP_NO));
		user.setSex(StringUtils.toInt(p.getProperty("user.Sex"), 1));
		user.setRemindType(StringUtils.toInt(p.getProperty("user.RemindType"), 1));
		user.setID(StringUtils.toInt(p.getProperty("user.ID"), 0));
		user.setName(p.getProperty("user.Name", ""));
		user.setEmail(p.getProperty("user.Email", ""));
		user.setAddress(p.getProperty("user.Address", ""));
		user.setHeadImg(p.getProperty("user.HeadImg", ""));
		user.setPhoneCount(StringUtils.toInt(p.getProperty("user.PhoneCount"), 0));
		user.setStartDate(p.getProperty("user.StartDate", ""));
		user.setEndDate(p.getProperty("user.EndDate", ""));
		user.setMembershipBalance(StringUtils.toInt(p.getProperty("user.membershipBalance"), 0));
		user.setOpenID(p.getProperty("user.OpenID", ""));
		return user;
	}

	public void saveLoginInfo(User user) {
		login = true;
		Properties ps = new Properties();
		// These key names, including their mixed case such as user.account next to user.Type, must
		// match getLoginInfo and cleanLoginInfo exactly. Otherwise a field reads back as its
		// default or survives logout.
		ps.setProperty("user.account", toStr(user.getAccount()));
		ps.setProperty("user.password", toStr(user.getPassword()));
		ps.setProperty("user.accessToken", toStr(user.getAccess_token()));
		ps.setProperty("user.Type", toStr(user.getType()));
		ps.setProperty("user.Sex", toStr(user.getSex()));
		ps.setProperty("user.RemindType", toStr(user.getRemindType()));
		ps.setProperty("user.ID", toStr(user.getID()));
		ps.setProperty("user.Name", toStr(user.getName()));
		ps.setProperty("user.Email", toStr(user.getEmail()));
		ps.setProperty("user.Address", toStr(user.getAddress()));
		ps.setProperty("user.HeadImg", toStr(user.getHeadImg()));
		ps.setProperty("user.PhoneCount", toStr(user.getPhoneCount()));
		ps.setProperty("user.StartDate", toStr(user.getStartDate()));
		ps.setProperty("user.EndDate", toStr(user.getEndDate()));
		ps.setProperty("user.membershipBalance", toStr(user.getMembershipBalance()));
		ps.setProperty("user.OpenID", toStr(user.getOpenID()));
		// The whole profile goes to the store in one set call with the properties built above.
		AppConfig.getAppConfig(this).set(ps);
		// 登录后运行后台服务（已在运行时再次启动无妨）
		startService(new Intent(this, CallScreenService.class));
	}

	public void cleanLoginInfo() {
		// The flag drops to false before the store changes. Only the profile keys are removed; the
		// app id, the notification switches and the phone.* forwarding keys stay.
		login = false;
		AppConfig.getAppConfig(this).remove("user.account", "user.password", "user.accessToken",
				"user.Type", "user.Sex", "user.RemindType", "user.ID", "user.Name", "user.Email",
				"user.Address", "user.HeadImg", "user.PhoneCount", "user.StartDate", "user.EndDate",
				"user.membershipBalance", "user.OpenID");
	}

	/************ 新消息通知设置，默认开启 ************/

	private boolean isOn(String key) {
		String v = getProperty(key);
		// A key that was never written counts as on. Any stored value other than true, ignoring
		// case, counts as off, so even an empty string turns the switch off.
		return v == null || Boolean.parseBoolean(v);
	}

	public boolean isAppNotice() {
		return isOn(AppConfig.CONF_NEW);
	}

	public boolean isAppSound() {
		return isOn(AppConfig.CONF_VOICE);
	}

	public boolean isAppVibration() {
		return isOn(AppConfig.CONF_VIBRATION);
	}

	public void setConfigNotice(boolean b) {
		setProperty(AppConfig.CONF_NEW, String.valueOf(b));
	}

	public void setConfigVoice(boolean b) {
		setProperty(AppConfig.CONF_VOICE, String.valueOf(b));
	}

	public void setConfigVibration(boolean b) {
		setProperty(AppConfig.CONF_VIBRATION, String.valueOf(b));
	}

	/************ 服务器调用 ************/

	public User loginVerify(String account, String pwd, boolean isAutoDeal) throws AppException {
		// This and the following server methods hand this context to the matching ApiClient call
		// and pass any AppException straight up. setPhoneInfo below calls the same ApiClient
		// method as setPhoneInfoAll.
		return ApiClient.login(this, account, pwd, isAutoDeal);
	}

	public Result getMobileMessageCode(String mobile) throws AppException {
		return ApiClient.getCode(this, mobile);
	}

	public Result getEmailMessageCode(String email) throws AppException {
		return ApiClient.getEmailCode(this, email);
	}

	public Result ValidateEmailCode(String email, String code) throws AppException {
		return ApiClient.ValidateEmailCode(this, email, code);
	}

	public Result ModifyUserInfo(User user) throws AppException {
		return ApiClient.ModifyUserInfo(this, user);
	}

	public Result SetPassword(String oldPassword, String newPassword) throws AppException {
		return ApiClient.SetPassword(this, oldPassword, newPassword);
	}

	public Result FeedBack(String title, String content) throws AppException {
		return ApiClient.FeedBack(this, title, content);
	}

	public Result bindWeiXin(String weixin) throws AppException {
		return ApiClient.bindWeiXin(this, weixin);
	}

	public Result addPhone(String phone, String code) throws AppException {
		return ApiClient.addPhone(this, phone, code);
	}

	public Result deletePhoneByID(int id) throws AppException {
		return ApiClient.deletePhoneByID(this, id);
	}

	public Result setPhoneInfoAll(PhoneInfoEntity pi) throws AppException {
		return ApiClient.setPhoneAll(this, pi);
	}

	public Result setPhoneInfoSingle(PhoneInfoEntity pi) throws AppException {
		return ApiClient.setPhoneSingle(this, pi);
	}

	public Result setPhoneInfo(PhoneInfoEntity pi) throws AppException {
		return ApiClient.setPhoneAll(this, pi);
	}

	public Result deleteVoiceByID(int id) throws AppException {
		Result res = ApiClient.deleteVoiceByID(this, id);
		// Only after a successful delete is the voice list cache overwritten with "0", in the same
		// way MineActivity resets the phone list cache. This keeps the next getVoice from reusing
		// the list that still held the deleted voice.
		if (res.OK()) {
			FileUtils.write(this, AppConfig.FILE_VOICELIST, "0");
		}
		return res;
	}

	public Result updateVoiceFile(User user, File file, String fileName) throws AppException {
		return ApiClient.updateVoiceFile(this, user, file, fileName);
	}

	public ArrayList<MissPhoneEntity> getMyMissPhone(int page, int rows) throws AppException {
		return ApiClient.getMissPhones(this, page, rows);
	}

	public ArrayList<MissPhoneEntity> getMyUnReadMissPhone() throws AppException {
		return ApiClient.getUnReadMissPhones(this);
	}

	public Result deleteMissByID(int id) throws AppException {
		return ApiClient.deleteMissCalledByID(this, id);
	}

	public ArrayList<MissPhoneEntity> getOnePhoneDetail(String phone, int page, int rows) throws AppException {
		return ApiClient.getOnePhoneDetail(this, phone, page, rows);
	}

	public ArrayList<Advertment> getAdvertment() throws AppException {
		return ApiClient.getAdvertments(this);
	}

	public ArrayList<CoinRecordEntity> ConsumptionGetList(int page, int rows) throws AppException {
		return ApiClient.ConsumptionGetList(this, page, rows);
	}

	public Result OpenMembership(int type) throws AppException {
		return ApiClient.OpenMembership(this, type);
	}

	public CallRecordStatus getCallRecordStatus() throws AppException {
		return ApiClient.getCallRecordStatus(this);
	}

	public Result syncCallRecordStatus(long duration) throws AppException {
		return ApiClient.syncCallRecordStatus(this, duration);
	}

	/************ 缓存 ************/

	// 缓存的号码列表，解析不了（如被写成"0"）时重新获取
	public ArrayList<PhoneInfoEntity> getMyPhones() throws AppException {
		ArrayList<PhoneInfoEntity> pis = cachedPhones();
		// Only a null parse result leads to the server fetch. An AppException from the cache read
		// or parse goes to the caller with no fallback.
		if (pis == null) {
			pis = ApiClient.getInfos(this);
		}
		return pis;
	}

	private ArrayList<PhoneInfoEntity> cachedPhones() throws AppException {
		return PhoneInfoEntity.parseList(false, this, FileUtils.read(this, AppConfig.FILE_PHONELIST));
	}

	// 号码在缓存列表中的序号（从1开始），没有时为0
	public int getCardNumber(String phone) {
		// Example: with cached numbers A, B, C, asking for C returns 3. An unknown number, a null
		// cache or a parse exception all give 0.
		try {
			ArrayList<PhoneInfoEntity> pis = cachedPhones();
			for (int i = 0; pis != null && i < pis.size(); i++) {
				if (pis.get(i).getPhone().equals(phone)) {
					return i + 1;
				}
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 提示音列表：系统提示音过期或缓存解析不了时重新获取
	public ArrayList<VoiceEntity> getVoice() throws AppException {
		ArrayList<VoiceEntity> voices = null;
		// While the system voices are not expired, the cached file is tried first and a parse
		// exception counts as a missing cache. Once they have expired the cache is skipped and the
		// server is always asked.
		if (!TimeUtils.isSysVoicesExpired(this)) {
			try {
				voices = VoiceEntity.parseList(false, this, FileUtils.read(this, AppConfig.FILE_VOICELIST));
			} catch (AppException e) {
				voices = null;
			}
		}
		if (voices == null) {
			voices = ApiClient.getVoice(this);
		}
		return voices;
	}

	// 展开为 type 1（系统：ManVoice 和各组的录音）在前，type 2（UserVoice）在后
	public ArrayList<VoiceEntity> getMyVoices() throws AppException {
		// Always asks the server and skips the cache that getVoice uses; a null result is passed
		// on as null.
		ArrayList<VoiceEntity> all = ApiClient.getVoice(this);
		if (all == null) {
			return null;
		}
		ArrayList<VoiceEntity> sys = new ArrayList<VoiceEntity>();
		ArrayList<VoiceEntity> user = new ArrayList<VoiceEntity>();
		// setType changes the fetched objects themselves, replacing the folder type with the
		// display value 1 or 2. Entries of any other type, and system groups without a list, are
		// dropped. Example: [user U, man M, group G holding R1 and R2] becomes [M, R1, R2, U].
		for (VoiceEntity ve : all) {
			if (ve.getType() == VoiceFolderActivity.VOICE_TYPE_USER) {
				ve.setType(2);
				user.add(ve);
			} else if (ve.getType() == VoiceFolderActivity.VOICE_TYPE_MAN) {
				ve.setType(1);
				sys.add(ve);
			} else if (ve.getType() == VoiceFolderActivity.VOICE_TYPE_SYSTEM_GROUP && ve.getVoiceList() != null) {
				for (VoiceEntity r : ve.getVoiceList()) {
					r.setType(1);
					sys.add(r);
				}
			}
		}
		// User voices are appended last so every type-1 entry comes before every type-2 entry.
		sys.addAll(user);
		return sys;
	}

	// 号码的呼叫转移开关保存在本机配置中
	public PhoneInfoEntity getPhonesInfo(String phone) {
		PhoneInfoEntity pi = new PhoneInfoEntity();
		pi.setPhone(phone);
		// A missing key reads as 0 for each of the three forwarding cases.
		pi.setUnable(StringUtils.toInt(getProperty("phone." + phone + ".unable"), 0));
		pi.setBusy(StringUtils.toInt(getProperty("phone." + phone + ".busy"), 0));
		pi.setNoreply(StringUtils.toInt(getProperty("phone." + phone + ".noreply"), 0));
		return pi;
	}

	public void savePhonesInfo(PhoneInfoEntity pi) {
		Properties ps = new Properties();
		// The keys use the phone string as given, for example phone.<number>.busy, matching
		// getPhonesInfo. The same number written another way gets its own separate keys.
		ps.setProperty("phone." + pi.getPhone() + ".unable", "" + pi.getUnable());
		ps.setProperty("phone." + pi.getPhone() + ".busy", "" + pi.getBusy());
		ps.setProperty("phone." + pi.getPhone() + ".noreply", "" + pi.getNoreply());
		AppConfig.getAppConfig(this).set(ps);
	}

	// 本地保存的未接来电，caller 为 null 时为全部
	public ArrayList<MissPhoneEntity> getCacheList(String caller, int page, int size) {
		// A new MissPhoneDB is opened on each call. The stored account is passed along with the
		// query, and after logout that account is an empty string.
		MissPhoneDB db = new MissPhoneDB(this);
		String account = getLoginInfo().getAccount();
		if (caller == null) {
			return db.getListByPage(account, page, size);
		}
		return db.getListByPage(account, caller, page, size);
	}
}
