/*
 * Stores and reads missed-call records per account in the MissPhone table through DBOpenHelper.
 * Each method opens a database from the helper, runs one query, insert or delete, and closes it
 * before returning, so no connection is held between calls. Records are keyed by the server's
 * ms_id. save skips an id that isExist already finds, getLastMissPhoneID gives the highest stored
 * one, and the paged reads return the highest ms_id first.
 */
package com.rentavel.app.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.util.LogUtil;

import java.util.ArrayList;

public class MissPhoneDB {
	
	public final static String TableName = "MissPhone";
	private DBOpenHelper dbOpenHelper;
	
	public MissPhoneDB(Context context){
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			dbOpenHelper = new DBOpenHelper(context, pi.versionCode);
		}catch(Exception ex){}
	}
	
	/**
	 * 查询指定id是否存在
	 * @param id
	 * @return boolean
	 */
	public boolean isExist(int id){
		// Matches on ms_id alone, with no Account condition, so an id stored under one account
		// also counts as existing for every other account.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(TableName, null, "ms_id=?", new String[]{""+id},null, null, null, null);
		if(cursor !=null){
			LogUtil.e("MissPhone", "id="+id+",cursor.getCount()"+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.close();db.close();return true;
			}
			cursor.close();
		}
		db.close();
		return false;
	}
	/**
	 * 根据账户逆序查询后获取本地最大ms_id
	 * @param Account
	 * @return
	 */
	public int getLastMissPhoneID(String Account){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Ordering by ms_id descending puts the highest id in the first row; with no rows for the
		// account the result stays 0.
		Cursor cursor = db.query(TableName, new String[]{"ms_id"}, "Account=?", new String[]{""+Account}, null, null, "ms_id desc", null);
		Integer ms_id=0;
		if(cursor !=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			ms_id = cursor.getInt(cursor.getColumnIndex("ms_id"));
			cursor.close();db.close();
			LogUtil.e(TableName, "ms_id:"+ms_id);
		}
		else{
			if(cursor !=null){cursor.close();}db.close();
			LogUtil.e(TableName, "ms_id:"+ms_id);
		}
		return ms_id;
	}
	
	public void saveDemoData(String Account){
	}
	
	/**
	 * Inserts only when isExist finds no row with this ms_id; a duplicate is logged and dropped
	 * without updating the stored row, and the Account column is filled from the argument.
	 */
	public void save(MissPhoneEntity me, String Account) {
		if(isExist(me.getID())){
			LogUtil.e(TableName, "isExist");
		}
		else{
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ms_id", me.getID());
			values.put("Name", me.getName());
			values.put("Called", me.getCalled());
			values.put("Caller", me.getCaller());
			values.put("Account", Account);
			values.put("CallTime", me.getCallTime());
			values.put("WaitLong", me.getWaitLong());
			values.put("Area", me.getArea());		
			values.put("Type", me.getType());
			values.put("cardNum", me.getCardNum());
			values.put("LeaveWordFile", me.getLeaveWordFile());
			values.put("LeaveWordPath", me.getLeaveWordPath());
			// insert returns the new row id, or -1 when the insert fails; the failure shows only
			// in this log line.
			long id = db.insert(TableName, null, values);
			LogUtil.e(TableName, "unExist,save id is:"+id);
			db.close();
		}
	}
	/**
	 * 本地分页查询账户所有记录
	 * @param Account
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public ArrayList<MissPhoneEntity> getListByPage(String Account, int page, int pageSize)
	{
		ArrayList<MissPhoneEntity> mList = new ArrayList<MissPhoneEntity>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// page is 1-based and becomes SQLite's offset,count limit: page 3 with pageSize 20 gives
		// "40,20", which is rows 41 to 60 of the descending list.
		String limitSql=((page-1)*pageSize) +","+ pageSize;
		Cursor cursor = db.query(TableName, null, "Account=?", new String[]{""+Account}, null, null, "ms_id desc", limitSql);
		while(cursor.moveToNext()) {
			Integer localID = cursor.getInt(cursor.getColumnIndex("id"));
			Integer ms_id = cursor.getInt(cursor.getColumnIndex("ms_id"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			String Called = cursor.getString(cursor.getColumnIndex("Called"));
			String Caller = cursor.getString(cursor.getColumnIndex("Caller"));
			String CallTime = cursor.getString(cursor.getColumnIndex("CallTime"));
			String WaitLong = cursor.getString(cursor.getColumnIndex("WaitLong"));
			String Area = cursor.getString(cursor.getColumnIndex("Area"));		
			Integer Type = cursor.getInt(cursor.getColumnIndex("Type"));		
			Integer cardNum = cursor.getInt(cursor.getColumnIndex("cardNum"));		
			String LeaveWordFile = cursor.getString(cursor.getColumnIndex("LeaveWordFile"));
			String LeaveWordPath = cursor.getString(cursor.getColumnIndex("LeaveWordPath"));
			
			MissPhoneEntity me = new MissPhoneEntity();
			me.setLocalID(localID);
			me.setID(ms_id);
			me.setName(Name);
			me.setCalled(Called);
			me.setCaller(Caller);
			me.setCallTime(CallTime);
			me.setWaitLong(WaitLong);
			me.setArea(Area);
			me.setType(Type);
			// Every row read by this overload is marked as read on the entity.
			me.setIsRead(true);
			me.setCardNum(cardNum);
			me.setLeaveWordFile(LeaveWordFile);
			me.setLeaveWordPath(LeaveWordPath);
			mList.add(me);
		}
		cursor.close();db.close();
		return mList;
	}
	/**
	 * 分页查询账户下指定主叫的记录
	 * @param Account 账户
	 * @param Caller 主叫
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public ArrayList<MissPhoneEntity> getListByPage(String Account, String Caller, int page, int pageSize)
	{
		ArrayList<MissPhoneEntity> mList = new ArrayList<MissPhoneEntity>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Uses the same 1-based offset,count limit as the other overload, applied after filtering
		// on both account and caller.
		String limitSql=((page-1)*pageSize) +","+ pageSize;
		Cursor cursor = db.query(TableName, null, "Account=? AND Caller=?", new String[]{""+Account,""+Caller}, null, null, "ms_id desc", limitSql);
		while (cursor.moveToNext()) {
			Integer localID = cursor.getInt(cursor.getColumnIndex("id"));
			Integer ms_id = cursor.getInt(cursor.getColumnIndex("ms_id"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			String Called = cursor.getString(cursor.getColumnIndex("Called"));
			String CallTime = cursor.getString(cursor.getColumnIndex("CallTime"));
			String WaitLong = cursor.getString(cursor.getColumnIndex("WaitLong"));
			String Area = cursor.getString(cursor.getColumnIndex("Area"));		
			Integer Type = cursor.getInt(cursor.getColumnIndex("Type"));	
			Integer cardNum = cursor.getInt(cursor.getColumnIndex("cardNum"));	
			String LeaveWordFile = cursor.getString(cursor.getColumnIndex("LeaveWordFile"));	
			String LeaveWordPath = cursor.getString(cursor.getColumnIndex("LeaveWordPath"));	
						
			MissPhoneEntity me = new MissPhoneEntity();
			me.setLocalID(localID);
			me.setID(ms_id);
			me.setName(Name);
			me.setCalled(Called);
			// Caller is taken from the argument, which equals the stored column because the query
			// filters on it; unlike the other overload, isRead is not set here.
			me.setCaller(Caller);
			me.setCallTime(CallTime);
			me.setWaitLong(WaitLong);
			me.setArea(Area);
			me.setType(Type);
			me.setCardNum(cardNum);
			me.setLeaveWordFile(LeaveWordFile);
			me.setLeaveWordPath(LeaveWordPath);
			mList.add(me);
		}
		cursor.close();db.close();
		return mList;
	}
	
	public void deleteAll(String Account){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes every row of the given account; rows of other accounts remain.
		db.delete(TableName, "Account=?", new String[]{""+Account});
		db.close();
	}
	
	public void deleteByID(String Account,int id){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deletes by ms_id within the given account only, whereas isExist ignores the account.
		db.delete(TableName, "Account=? AND ms_id=? ", new String[]{""+Account,""+id});
		db.close();
	}
}
