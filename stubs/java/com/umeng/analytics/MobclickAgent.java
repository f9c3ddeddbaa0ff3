// Stand-in for Umeng analytics: events are recorded in memory.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {
	static final List<String> sEvents = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		synchronized (sEvents) {
			sEvents.add(eventId);
		}
	}

	public static void updateOnlineConfig(Context context) {
	}
}
