/*
 * Works with the system contacts provider. It looks up a display name for a phone number, and it
 * inserts a contact as a raw contact followed by a name row and a mobile-number row. Both methods
 * catch every exception and only log it, so callers never see a failure.
 */
package com.rentavel.app.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.rentavel.app.util.LogUtil;

/**
 * 通讯录：按号码查联系人名，添加联系人
 */
public class ContactService {
	private static final String TAG = "ContactService";
	private Context mContext;

	public ContactService(Context context) {
		mContext = context;
	}

	/**
	 * 添加联系人
	 */
	public void insertContact(String name, String number) {
		try {
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values = new ContentValues();
			// An empty raw contact is inserted first because its id is what links the name and
			// number rows that follow.
			Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);

			// values was still empty after the raw contact insert, so it now holds only the name
			// fields.
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			resolver.insert(Data.CONTENT_URI, values);

			// Cleared so the name fields are not carried into the phone row.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 按号码查联系人名；查不到时返回号码本身，号码为空时返回"未知号码"（调用方要取首字）
	 */
	public String getContactNameByPhoneNumber(String number) {
		if (number == null || number.length() == 0) {
			return "未知号码";
		}
		String name = number;
		Cursor cursor = null;
		try {
			// The number is URI-encoded before it is appended to the lookup filter URI, so
			// characters such as + or spaces keep the path valid.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = mContext.getContentResolver().query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			// Only the first match is used, and a null or empty display name keeps the number as
			// the result.
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(0);
				if (displayName != null && displayName.length() > 0) {
					name = displayName;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			// Closed in finally so the cursor is released even when the query or the read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
}
