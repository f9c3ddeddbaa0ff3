/*
 * Holds one missed-call record taken from server JSON, and turns JSON text into lists of such
 * records. parseList reads the array under the "Data" key and parseUnReadList reads a bare array.
 * Both pass each element to parse, which fills the fields, asks AppContext for the card number of
 * the called number and asks ContactService for the caller's contact name. Both lists can save
 * each record through MissPhoneDB under the logged-in account. isNull is the guard used before
 * every key is read.
 */
package com.rentavel.app.bean;

import android.content.Context;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.message.ContactService;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissPhoneEntity implements Serializable {

	private int Type;
	
	
	/**
	 * Not read from JSON: parse copies its isUn argument here, so records from parseList get true
	 * and records from parseUnReadList get false.
	 */
	private boolean IsRead;
	
	private int TelecomOperator;

	/**
	 * 来电ID
	 */
	private int ID;

	/**
	 * 被叫电话号码
	 */
	private String Called;

	/**
	 * 主叫电话号码
	 */
	private String Caller;

	/**
	 * 呼叫时间
	 */
	private String CallTime;

	/**
	 * 等待时长
	 */
	private String WaitLong;

	/**
	 * 语音文件路径
	 */
	private String LeaveWordPath;


	private String LeaveWordFile;

	/**
	 * 客服ID
	 */
	private int Server;

	private String Area;

	private int LocalID;
	
	
	
	public int getLocalID() {
		return LocalID;
	}

	public void setLocalID(int localID) {
		LocalID = localID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getTelecomOperator() {
		return TelecomOperator;
	}

	public void setTelecomOperator(int telecomOperator) {
		TelecomOperator = telecomOperator;
	}

	public boolean isIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getCalled() {
		return Called;
	}

	public void setCalled(String called) {
		Called = called;
	}

	public String getCaller() {
		return Caller;
	}

	public void setCaller(String caller) {
		Caller = caller;
	}

	public String getCallTime() {
		return CallTime;
	}

	public void setCallTime(String callTime) {
		CallTime = callTime;
	}

	public String getWaitLong() {
		return WaitLong;
	}

	public void setWaitLong(String waitLong) {
		WaitLong = waitLong;
	}

	public String getLeaveWordPath() {
		return LeaveWordPath;
	}

	public void setLeaveWordPath(String leaveWordPath) {
		LeaveWordPath = leaveWordPath;
	}

	public String getLeaveWordFile() {
		return LeaveWordFile;
	}

	public void setLeaveWordFile(String leaveWordFile) {
		LeaveWordFile = leaveWordFile;
	}

	public int getServer() {
		return Server;
	}

	public void setServer(int server) {
		Server = server;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Defaults to 1 and changes only when parse finds a non-null Called value and asks AppContext
	 * for that number's card.
	 */
	private int cardNum = 1;

	public int getCardNum() {
		return cardNum;
	}

	public void setCardNum(int cardNum) {
		this.cardNum = cardNum;
	}

	private String Account;
	
	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	/**
	 * Returns true when the value under key, read as a string, equals "null" in any letter case. A
	 * missing key makes getString throw, which is swallowed, so the result is false; callers
	 * therefore also check has() first.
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
	 * Parses a bare JSON array. Null or empty text gives null. Otherwise the list is made before
	 * the text is parsed, so malformed text or "[]" gives an empty list. A failure partway returns
	 * the records read so far, because JSONException is only logged here. The login account is
	 * fetched up front even when isWrite is false, so login info must already be present.
	 */
	public static ArrayList<MissPhoneEntity> parseUnReadList(boolean isWrite,
			Context context, String json) throws AppException {
		ArrayList<MissPhoneEntity> mpis = null;
		JSONArray ja;
		try {
			if (json != null) {
				if (!json.equals("")) {

					mpis = new ArrayList<MissPhoneEntity>();
					MissPhoneDB db = new MissPhoneDB(context);
					AppContext ac = (AppContext) context.getApplicationContext();
					String account = ac.getLoginInfo().getAccount();
					
					ja = new JSONArray(json);
					if (ja != null && ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {

							// Passes false, so every record from this path has IsRead false.
							MissPhoneEntity entity = MissPhoneEntity.parse(ja.getJSONObject(i), context,false);
							mpis.add(entity);
							// Each record is saved right after it is added, so records before a
							// failing element are already stored.
							if (isWrite) {
								db.save(entity,account);
							}
						}
					} else {
						return mpis;
					}
				}
			}
		}
		catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
		}
		return mpis;
	}

	/**
	 * Parses an object whose "Data" key holds the array. Missing text, empty text, or a missing or
	 * null Data gives null, and an empty Data array gives an empty list. Unlike parseUnReadList, a
	 * JSONException is rethrown as AppException, though records saved before it stay saved.
	 */
	public static ArrayList<MissPhoneEntity> parseList(boolean isWrite,
			Context context, String json) throws AppException {
		ArrayList<MissPhoneEntity> mpis = null;
		JSONObject jo;
		JSONArray ja;
		try {
			if (json != null) {
				if (!json.equals("")) {

					jo = new JSONObject(json);
					if (jo.has("Data")&&!isNull(jo, "Data")) {

						mpis = new ArrayList<MissPhoneEntity>();
						MissPhoneDB db = new MissPhoneDB(context);
						AppContext ac = (AppContext) context.getApplicationContext();
						String account = ac.getLoginInfo().getAccount();
						
						ja = jo.getJSONArray("Data");
						if (ja != null && ja.length() != 0) {
							for (int i = 0; i < ja.length(); i++) {

								MissPhoneEntity entity = MissPhoneEntity.parse(
										ja.getJSONObject(i), context,true);
								mpis.add(entity);
								if (isWrite) {
									db.save(entity,account);
								}
							}
						} else {
							return mpis;
						}
					}
				}
			}
		}
		catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
			throw AppException.json(e);
		}
		return mpis;
	}

	/**
	 * Fills a new entity key by key, skipping absent or null keys so their fields keep their
	 * defaults. A JSONException, such as a non-numeric ID, is logged and the entity is returned
	 * with only the fields set before it. A null jo returns an all-default entity.
	 */
	public static MissPhoneEntity parse(JSONObject jo, Context context, boolean isUn) throws AppException {
		MissPhoneEntity entity = new MissPhoneEntity();
		try {
			if (jo != null) {

				if (jo.has("Type") && !isNull(jo, "Type")) {
					entity.setType(jo.getInt("Type"));
				}
				
				if (jo.has("TelecomOperator") && !isNull(jo, "TelecomOperator")) {
					entity.setTelecomOperator(jo.getInt("TelecomOperator"));
				}				
				
				entity.setIsRead(isUn);
				
				 if (jo.has("ID") && !isNull(jo, "ID")) {
					 entity.setID(jo.getInt("ID"));
				 }
				 
				 if (jo.has("Called") && !isNull(jo, "Called")) {
					String Called = jo.getString("Called");
					entity.setCalled(Called);
					
					AppContext ac = (AppContext) context.getApplicationContext();
					int cardNum = ac.getCardNumber(Called);					
					entity.setCardNum(cardNum);
				}
				 
				if (jo.has("Caller") && !isNull(jo, "Caller")) {
					
					String Caller = jo.getString("Caller");
					entity.setCaller(Caller);
					
					// The name comes from the device contacts through ContactService, so it is
					// looked up only for records that have a Caller.
					ContactService cs = new ContactService(context);
					String name = cs.getContactNameByPhoneNumber(Caller);
					entity.setName(name);
					
				}
				
				if (jo.has("CallTime") && !isNull(jo, "CallTime")) {
					String CallTime = jo.getString("CallTime");
					entity.setCallTime(CallTime);
				}
				
				if (jo.has("WaitLong") && !isNull(jo, "WaitLong")) {
					String WaitLong = jo.getString("WaitLong");
					// Replaces every ".0" with 秒, so a value of "15.0" becomes "15秒".
					WaitLong = WaitLong.replace(".0", "秒");
					entity.setWaitLong(WaitLong);
				}
				
				if (jo.has("LeaveWordPath") && !isNull(jo, "LeaveWordPath")) {
					String LeaveWordPath = jo.getString("LeaveWordPath");
					entity.setLeaveWordPath(LeaveWordPath);
				}
				
				if (jo.has("LeaveWordFile") && !isNull(jo, "LeaveWordFile")) {
					String LeaveWordFile = jo.getString("LeaveWordFile");
					entity.setLeaveWordFile(LeaveWordFile);
				}

				if (jo.has("Server") && !isNull(jo, "Server")) {

					entity.setServer(jo.getInt("Server"));
				}

				if (jo.has("Area") && !isNull(jo, "Area")) {
					String Area = jo.getString("Area");
					entity.setArea(Area);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("PhoneInfoEntity",e.toString());
		}

		return entity;
	}

}
