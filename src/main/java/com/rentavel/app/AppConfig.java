/*
 * Stores string settings in a Properties file named "config" inside the app's private "config"
 * directory, and also exposes the default SharedPreferences. Every write goes through get(): it
 * reads the whole file, changes that in-memory copy, then rewrites the file with setProps. The
 * shared instance keeps the Context from its first getAppConfig call; later calls return that
 * instance and ignore their argument.
 */
package com.rentavel.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

@SuppressLint("NewApi")
public class AppConfig {

	private static final String APP_CONFIG = "config";
	public final static String FILE_MY_COIN = "myCoinList";
	public final static String FILE_ADVERT = "myAdvert";
	public final static String FILE_PHONELIST = "myPhoneList";
	public final static String FILE_VOICELIST = "voiceList";
	
	public final static String SD_ROOT = "LDTX";
	
	public final static String CONF_COOKIE = "cookie";
	public final static String CONF_EXPIRESIN = "expiresIn";
	public final static String CONF_ACCESSSECRET = "accessSecret";
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	public final static String CONF_VOICE = "perf_voice";
	public final static String CONF_VIBRATION = "perf_vibration";
	public final static String CONF_SCROLL = "perf_scroll";
	public final static String CONF_CHECKUP = "perf_checkup";
	public final static String CONF_NEW = "perf_new";
	public final static String CONF_HTTPS_LOGIN = "perf_httpslogin";
	public final static String SAVE_IMAGE_PATH = "save_image_path";
	
	/**
	 * Built once at class load, for example the external storage root plus "/LDTX/". The trailing
	 * separator lets a file name be appended directly.
	 */
	@SuppressLint("NewApi")
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory() + File.separator + SD_ROOT + File.separator;
	private Context mContext;
	private static AppConfig appConfig;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String get(String key) {
		Properties props = get();
		// get() always returns an object, so a missing file and a missing key both end up as null
		// from getProperty.
		return (props != null) ? props.getProperty(key) : null;
	}

	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// getDir creates the directory if it is absent, so the file path is the "config"
			// directory plus "/config".
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ APP_CONFIG);
			// Any failure, including a missing file on first run, is swallowed. The method then
			// returns whatever was loaded, which may be empty, so set() still works on a fresh
			// install.
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在app_config的目录下
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);

			fos = new FileOutputStream(conf);

			// With a null comment, only the timestamp line that Properties.store always writes
			// goes before the entries. The whole file is replaced on each write.
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This merges the settings. Keys in ps overwrite stored values, and all other stored keys are
	 * kept.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Keys that are absent are ignored, and the file is rewritten even when nothing was removed.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
