// Stand-in for the JPush push SDK: no push service, its state is kept in memory.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	static boolean sInited;
	static boolean sStopped;
	static boolean sResumed;
	static String sAlias;
	static Set<String> sTags;

	public static void init(Context context) {
		sInited = true;
	}

	/**
	 * Always reports code 0; the real SDK reports the JPush server's actual result.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		sAlias = alias;
		sTags = tags;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void onResume(Context context) {
		sResumed = true;
	}

	public static void onPause(Context context) {
		sResumed = false;
	}
}
