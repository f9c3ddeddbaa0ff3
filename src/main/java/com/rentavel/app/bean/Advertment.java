/*
 * Turns a JSON array of advertisement objects into Advertment instances and can cache the raw
 * array text to a file. parseList walks the array and hands each object to parse. parse copies
 * name, url and img_url only when the key exists and is not null, and leaves the empty-string
 * defaults otherwise.
 */
package com.rentavel.app.bean;

import android.content.Context;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppException;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertment extends Base {


	private static final String Tag = "Advertment";
	private String name = "";
	private String url = "";
	private String img_url = "";
	/**
	 * A JSON null reads back as the string "null", so this catches both real nulls and that
	 * literal text in any case; a missing key throws inside and yields false, which is why callers
	 * test has() first.
	 */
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

	// 解析广告列表数据
		public static ArrayList<Advertment> parseList(boolean isWrite,Context context,String text) throws AppException {
		ArrayList<Advertment>pis = new ArrayList<Advertment>();
		try {
			if(text != null && !text.equals("")){
				
				JSONArray array = new JSONArray(text);
				
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						Advertment mp = parse(array.getJSONObject(i));
						pis.add(mp);
					}
					// This is reached only after every element has parsed, and never for an empty
					// array, so the file holds only text that produced at least one entry.
					if(isWrite)
						FileUtils.write(context, AppConfig.FILE_ADVERT, text);
				}
			}
			} catch (JSONException e) {
				// A malformed array or element is logged, and the entries parsed so far are
				// returned; an AppException thrown by parse is not caught here and propagates.
				LogUtil.e(Tag, e.toString());
			}
		return pis;
	}

	private static Advertment parse(JSONObject json) throws AppException {

		try {
			Advertment res = new Advertment();
			if (json != null) {

				if (json.has("name") && (!isNull(json, "name"))) {
					String name = json.getString("name");
					res.setName(name);
				}
			
					if (json.has("url") && (!isNull(json, "url"))) {
						String url = json.getString("url");
						res.setUrl(url);
					}
				
					if (json.has("img_url") && (!isNull(json, "img_url"))) {
						String img_url = json.getString("img_url");
						res.setImg_url(img_url);
					}

			}
			return res;
		} catch (JSONException e) {
			LogUtil.e(Tag, e.toString());
			throw AppException.json(e);
		}
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
}
