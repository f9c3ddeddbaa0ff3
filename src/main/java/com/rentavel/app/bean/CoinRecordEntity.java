/*
 * Holds one coin record that can pass between Android components as a Parcel, and parses a server
 * reply whose Data array lists such records. parseList creates one entity per element through
 * parse, which maps ID to id, Money to points, Remarks to from, and the start of Time to date.
 * detail is never set there and keeps its default. The raw reply can also be cached to a file.
 */
package com.rentavel.app.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppException;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CoinRecordEntity  implements Parcelable{

	private int id = 0;
	private String date= "";
	private String from= "";
	private String detail= "---";
	private int points = 0;

	/**
	 * The field order here must match the Parcel constructor below, which reads id, date, from,
	 * detail and points back in the same order; reordering only one side scrambles the values.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(date);
		dest.writeString(from);
		dest.writeString(detail);
		dest.writeInt(points);
	}
	
	public static final Creator<CoinRecordEntity> CREATOR = new Creator<CoinRecordEntity>() {

		public CoinRecordEntity createFromParcel(Parcel source) {
			return new CoinRecordEntity (source);
		}

		public CoinRecordEntity [] newArray(int size) {
			return new CoinRecordEntity [size];
		}

	};
	
	public CoinRecordEntity (){}
	public CoinRecordEntity (Parcel source) {
		this.id = source.readInt();
		this.date = source.readString();
		this.from = source.readString();
		this.detail = source.readString();
		this.points = source.readInt();
	}
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}
	public String getFrom() {
		return from;
	}
	public String getDetail() {
		return detail;
	}
	public int getPoints() {
		return points;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setPoints(int points) {
		this.points = points;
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
	public static ArrayList<CoinRecordEntity> parseList(boolean isWrite,Context context,String text) throws AppException {
		// This stays null when text is null or empty, or when Data is missing or null; an empty
		// Data array gives an empty list, and the file is written only when Data has entries.
		ArrayList<CoinRecordEntity>pis = null;
		try {
			if(text != null && !text.equals("")){
				JSONObject json =new JSONObject(text);
				
				if (json.has("Data") && (!isNull(json, "Data"))) {
					pis = new ArrayList<CoinRecordEntity>();
					JSONArray ja = json.getJSONArray("Data");
					if (ja != null && ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							pis.add(parse(ja.getJSONObject(i),context,true));
						}
						
						if(isWrite)
							FileUtils.write(context, AppConfig.FILE_MY_COIN, text);
					}
				}
			}
			} catch (JSONException e) {
				LogUtil.e("CoinRecordEntity", e.toString());
				// Errors in the outer object or array are rethrown as AppException, while errors
				// inside one element are logged in parse and its partly filled entity is still
				// added.
				throw AppException.json(e);
			}
		return pis;
	}

	public static CoinRecordEntity  parse(JSONObject json,Context context,boolean isUn) throws AppException{
		CoinRecordEntity  pi = new CoinRecordEntity ();
		if (json != null) {
				try {
					
			
				if (json.has("ID") && !isNull(json, "ID")) {
					pi.setId(json.getInt("ID"));
				}
				if (json.has("Money") && !isNull(json, "Money")) {
					pi.setPoints(json.getInt("Money"));
				}
				if (json.has("Remarks") && (!isNull(json, "Remarks"))) {
					pi.setFrom(json.getString("Remarks"));
				}
				if (json.has("Time") && !isNull(json, "Time")) {
					// Keeps the first 11 characters of Time; a shorter value throws
					// StringIndexOutOfBoundsException, which the JSONException handler below does
					// not catch.
					pi.setDate(json.getString("Time").substring(0, 11));
				}
				
				}catch (JSONException e) {
					LogUtil.e("CoinRecordEntity", e.toString());
				}
			}
		return pi;
	}
}
