/*
 * Models one phone number's reminder and call-forwarding settings and builds it from server JSON.
 * parse reads the top-level fields, then walks the Configs array and routes each config's voice
 * record ID and leave-word flag to the busy, no-reply or unreachable fields by its Type code.
 * parseList maps a JSON array to entities and can cache the raw text in the phone-list file.
 * parseDetail maps one object and can cache it in a file named after the phone number. isNull
 * guards every key read, and getState flattens part of the state into one string.
 */
package com.rentavel.app.bean;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppException;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话号码对象
 */
@SuppressLint("ParcelCreator")
public class PhoneInfoEntity implements Serializable {

	// 取消所有转移
	public static final int ALL = 100;
	/**
	 * Forwarding type codes matched against each config's Type in parse; parse has branches for
	 * codes 2, 3 and 4, and none for code 1.
	 */
	public static final int Unconditional = 1;
	public static final int OnBusy = 2;
	public static final int NoReply = 3;
	public static final int NoReachable = 4;

	/**
	 * ID
	 */
	private int id = 0;
	/**
	 * 号码
	 */
	private String phone = "";
	/**
	 * 添加日期
	 */
	private String date = "";
	/**
	 * 提醒次数
	 */
	private int allTimes = 0;
	/**
	 * 最后提醒时间
	 */
	private String lastTime = "";
	/**
	 * 提醒类型
	 */
	private String noticeType = "";
	/**
	 * 自定义录音文件路径
	 */
	private String sound = "";
	/**
	 * 号码开通状态
	 */
	private int enable = 1;
	/**
	 * 无条件转移状态
	 */
	private int unable = 0;
	/**
	 * 遇忙转移状态
	 */
	private int busy = 0;
	/**
	 * 无应答转移状态
	 */
	private int noreply = 0;
	/**
	 * 所有转移状态
	 */
	private int all = 0;
	/**
	 * 是否存在
	 */
	private int isExit = 0;
	

	/**
	 * 服务器存在未读提醒的录音ID
	 */
	private int soundID = 0;
	/**
	 * 是否存在未读提醒ID
	 */
	private int noticeState = 1;

	/**
	 * 关机/不在通话录音ID
	 */
	private int unable_soundID = 0;

	/**
	 * 遇忙录音ID
	 */
	private int busy_soundID = 0;

	/**
	 * 无应答录音ID
	 */
	private int noreply_soundID = 0;

	/**
	 * 所有录音ID
	 */
	private int all_soundID = 0;

	/**
	 * 关机/不在通话是否留言
	 */
	private int IsLeaveWord_unable = 0;

	/**
	 * 遇忙是否留言
	 */
	private int IsLeaveWord_busy = 0;

	/**
	 * 无应答是否留言
	 */
	private int IsLeaveWord_noreply = 0;

	/**
	 * 开启的录音类型
	 */
	private int Type = -1;

	/**
	 * 所有录音类型的录音ID
	 */
	private int VoiceRecordID = 0;

	/**
	 * 是否开启所有功能
	 */
	private int IsOpen = 0;

	/**
	 * Builds
	 * "phone:<phone>,isOpen:<isExit>,unable:<unable>,busy:<busy>,noreply:<noreply>,sound:<soundID>".
	 * The value labelled isOpen is the isExit field, and the IsOpen field is not included.
	 */
	public String getState() {
		String state = "phone:" + phone + "," +
				"isOpen:" + isExit + "," +
				"unable:"+ unable + "," +
						"busy:" + busy + "," +
							"noreply:" + noreply + "," +
								"sound:" + soundID;
		return state;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getAllTimes() {
		return allTimes;
	}

	public void setAllTimes(int allTimes) {
		this.allTimes = allTimes;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getUnable() {
		return unable;
	}

	public void setUnable(int unable) {
		this.unable = unable;
	}

	public int getBusy() {
		return busy;
	}

	public void setBusy(int busy) {
		this.busy = busy;
	}

	public int getNoreply() {
		return noreply;
	}

	public void setNoreply(int noreply) {
		this.noreply = noreply;
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}

	public int getIsExit() {
		return isExit;
	}

	public void setIsExit(int isExit) {
		this.isExit = isExit;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public int getVoiceRecordID() {
		return VoiceRecordID;
	}

	public void setVoiceRecordID(int voiceRecordID) {
		VoiceRecordID = voiceRecordID;
	}

	public int getIsLeaveWord_unable() {
		return IsLeaveWord_unable;
	}

	public void setIsLeaveWord_unable(int isLeaveWord) {
		IsLeaveWord_unable = isLeaveWord;
	}

	public int getIsLeaveWord_busy() {
		return IsLeaveWord_busy;
	}

	public void setIsLeaveWord_busy(int isLeaveWord) {
		IsLeaveWord_busy = isLeaveWord;
	}

	public int getIsLeaveWord_noreply() {
		return IsLeaveWord_noreply;
	}

	/**
	 * Sets IsLeaveWord_noreply; parse calls it for configs whose Type is NoReply.
	 */
	public void setIsLeaveWord_noreplay(int isLeaveWord) {
		IsLeaveWord_noreply = isLeaveWord;
	}

	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}

	public int getSoundID() {
		return soundID;
	}

	public void setSoundID(int soundID) {
		this.soundID = soundID;
	}

	public int getNoticeState() {
		return noticeState;
	}

	public int getUnable_soundID() {
		return unable_soundID;
	}

	public void setUnable_soundID(int unable_soundID) {
		this.unable_soundID = unable_soundID;
	}

	public int getBusy_soundID() {
		return busy_soundID;
	}

	public void setBusy_soundID(int busy_soundID) {
		this.busy_soundID = busy_soundID;
	}

	public int getNoreply_soundID() {
		return noreply_soundID;
	}

	public void setNoreply_soundID(int noreply_soundID) {
		this.noreply_soundID = noreply_soundID;
	}

	public void setNoticeState(int noticeState) {
		this.noticeState = noticeState;
	}

	public int getAll_soundID() {
		return all_soundID;
	}

	public void setAll_soundID(int all_soundID) {
		this.all_soundID = all_soundID;
	}

	/**
	 * Same check as the other entities: true only when the value reads back as "null" ignoring
	 * case, and false for a missing key.
	 */
	public static boolean isNull(JSONObject json, String key) {
		boolean isnull = false;
		try {
			if (json.getString(key).equalsIgnoreCase("null")) {
				isnull = true;
			}
		} catch (JSONException e) {

		}
		return isnull;
	}

	/**
	 * Null text gives null, and so does an empty array, so callers get null rather than an empty
	 * list. Malformed text, including an empty string, throws in the JSONArray constructor and is
	 * logged, giving null. A failure after the list exists returns the items parsed so far.
	 */
	public static ArrayList<PhoneInfoEntity> parseList(boolean isWrite,
			Context context, String json) throws AppException {
		ArrayList<PhoneInfoEntity> pis = null;
		JSONArray ja;
		try {
			if (json != null) {

				ja = new JSONArray(json);
				if (ja != null && ja.length() != 0) {
					pis = new ArrayList<PhoneInfoEntity>();
					for (int i = 0; i < ja.length(); i++) {
						PhoneInfoEntity entity = PhoneInfoEntity.parse(ja
								.getJSONObject(i));
						pis.add(entity);
					}
					// The raw text is written only after every element has parsed, so a failure
					// partway leaves the cached phone list as it was.
					if (isWrite) {
						FileUtils.write( context, AppConfig.FILE_PHONELIST,json);
					}
				} else {
					pis = null;
				}
			}
		} catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
		}
		return pis;
	}
	
	/**
	 * Parses one number's detail. Null text gives null, and malformed text is logged and also
	 * gives null.
	 */
	public static PhoneInfoEntity parseDetail(boolean isWrite,
			Context context, String json) throws AppException {
		PhoneInfoEntity pi = null;
		JSONObject jo;
		try {
			if (json != null) {

				jo = new JSONObject(json);
				if (jo != null) {
					pi = PhoneInfoEntity.parse(jo);
					
					if (isWrite) {
						// The cache file is named by the parsed Phone value, so a detail without a
						// Phone key is written under the phone field's default.
						FileUtils.write( context, pi.getPhone(),json);
					}
					
				} 
			}
		} catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
		}
		return pi;
	}
	

	/**
	 * Fills fields from jo and leaves defaults for absent or null keys. A JSONException is logged
	 * and the partly filled entity is returned, so all later keys and configs are skipped.
	 */
	public static PhoneInfoEntity parse(JSONObject jo) throws AppException {
		PhoneInfoEntity entity = new PhoneInfoEntity();
		try {
			if (jo != null) {

				// 编号
				if (jo.has("ID") && !isNull(jo, "ID")) {
					int id = jo.getInt("ID");
					entity.setId(id);
				}
				// 电话号码
				if (jo.has("Phone") && !isNull(jo, "Phone")) {
					String phone = jo.getString("Phone");
					entity.setPhone(phone);
				}
				
				// 添加日期
				if (jo.has("AddTime") && !isNull(jo, "AddTime")) {
					String date = jo.getString("AddTime");
					// Keeps only the text before the first space, so a value like "day time"
					// stores "day"; text with no space is kept whole.
					if (date.contains(" ")) {
						entity.setDate(date.split(" ")[0]);
					} else {
						entity.setDate(date);
					}

				}
				
				// 提醒总次数
				if (jo.has("RemindCount") && !isNull(jo, "RemindCount")) {
					entity.setAllTimes(jo.getInt("RemindCount"));
				}
				// 最后提醒时间
				if (jo.has("LastRemindTime") && !isNull(jo, "LastRemindTime")) {
					entity.setLastTime(jo.getString("LastRemindTime"));
				}
				
				/***********转移设置开始************/
				if (jo.has("Configs") && !isNull(jo, "Configs")) {

					// Configs are applied in order, so a later config with the same Type
					// overwrites fields set by an earlier one. For example, {Type:4,
					// VoiceRecordID:7, IsOpen:true, IsLeaveWord:false} sets unable_soundID and
					// VoiceRecordID to 7, IsOpen to 1 and IsLeaveWord_unable to 0.
					JSONArray ja = jo.getJSONArray("Configs");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject config = ja.getJSONObject(i);
						// 类型
						if (config.has("Type") && !isNull(config, "Type")
								&& config.has("VoiceRecordID") && !isNull(config, "VoiceRecordID")) {

							if (config.getInt("Type") == NoReachable) {
								// A config without VoiceRecordID sets no sound ID here; its other
								// keys are still read below.
								entity.setUnable_soundID(config
										.getInt("VoiceRecordID"));
							}
							if (config.getInt("Type") == NoReply) {
								entity.setNoreply_soundID(config
										.getInt("VoiceRecordID"));
							}
							if (config.getInt("Type") == OnBusy) {
								entity.setBusy_soundID(config
										.getInt("VoiceRecordID"));
							}

						}
						// 是否开启全部
						if (config.has("IsOpen") && !isNull(config, "IsOpen")) {
							// IsOpen is taken only from the unreachable (Type 4) config. getInt
							// throws when Type is absent, and the outer catch then ends the whole
							// parse.
							if (config.getInt("Type") == NoReachable) {
								entity.setIsOpen(config.getBoolean("IsOpen")
										? 1
										: 0);
							}
						}
						
						// 是否留言
						if (config.has("IsLeaveWord")
								&& !isNull(config, "IsLeaveWord")) {
							// Booleans are stored as 1 or 0 in the leave-word field for the
							// config's type.
							if (config.getInt("Type") == NoReachable) {
								entity.setIsLeaveWord_unable(config
										.getBoolean("IsLeaveWord") ? 1 : 0);
							}
							if (config.getInt("Type") == NoReply) {
								entity.setIsLeaveWord_noreplay(config
										.getBoolean("IsLeaveWord") ? 1 : 0);
							}
							if (config.getInt("Type") == OnBusy) {
								entity.setIsLeaveWord_busy(config
										.getBoolean("IsLeaveWord") ? 1 : 0);
							}
						}

						// 所有开启
						if (config.has("VoiceRecordID")
								&& !isNull(config, "VoiceRecordID")) {
							// Only Type 4 fills VoiceRecordID, so it holds the same value as
							// unable_soundID when both keys are set.
							if (config.getInt("Type") == NoReachable) {
								entity.setVoiceRecordID(config
										.getInt("VoiceRecordID"));
							}
						}
					}
				}
				/***********转移设置结束************/
			}
		} catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
		}

		return entity;
	}

}
