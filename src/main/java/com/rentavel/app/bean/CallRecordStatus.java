/*
 * Reads a JSON call-statistics object into a total duration, a rank and a last sync time,
 * converting the last to epoch milliseconds.
 */
package com.rentavel.app.bean;

import com.rentavel.app.AppException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordStatus implements Serializable {
	
	private long mTotalTime;
	private int mRank;
	private long mLastSynTime;
	
	public long getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(long mTotalTime) {
		this.mTotalTime = mTotalTime;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int mRank) {
		this.mRank = mRank;
	}

	public long getLastSynTime() {
		return mLastSynTime;
	}

	public void setLastSynTime(long mLastSynTime) {
		this.mLastSynTime = mLastSynTime;
	}

	public static boolean isNull(JSONObject json, String property) {
		boolean isNull = false;
		try {
			String value = json.getString(property);
			if ("null".equalsIgnoreCase(value)) {
				isNull = true;
			}
		} catch (JSONException e) {

		}
		return isNull;
	}

	/**
	 * Returns null for null text or malformed JSON. Keys that are absent or null leave their
	 * fields at zero, and a LastSyncTime that does not match the pattern throws ParseException to
	 * the caller.
	 */
	public static CallRecordStatus parse(String text)
			throws AppException, ParseException {
		CallRecordStatus crs = null;
		if (text != null) {
			try {
				crs = new CallRecordStatus();
				JSONObject json = new JSONObject(text);
				
				if (json.has("DurationOfCall") && (!isNull(json, "DurationOfCall"))) {
					long totalTime = json.getInt("DurationOfCall");
					crs.setTotalTime(totalTime);
				}

				if (json.has("Ranking") && (!isNull(json, "Ranking"))) {
					int rank = json.getInt("Ranking");
					crs.setRank(rank);
				}
				
				if (json.has("LastSyncTime") && (!isNull(json, "LastSyncTime"))) {
					// The pattern is read in the device's default time zone, so the same text
					// gives different millisecond values on devices set to different zones;
					// creating a formatter per call means no SimpleDateFormat is shared between
					// threads.
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = f.parse(json.getString("LastSyncTime"));
					crs.setLastSynTime(date.getTime());
				}
				

			} catch (JSONException e) {
				// The partly filled object is discarded, so a JSON error never hands back a
				// half-parsed result.
				crs = null;
			}
		}
		return crs;
	}
}
