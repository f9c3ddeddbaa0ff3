/*
 * Unit checks of the number rules, with no screens involved. They cover how PhoneInfoEntity parses
 * a number and its per-type configs, how parseList reads arrays and caches them in "myPhoneList",
 * and how ToCall picks a carrier by prefix. They also check the forwarding codes ToCall builds for
 * each type, carrier and state, and AppContext's card numbers and saved switch state. Most tests
 * use the Robolectric application directly; the last logs in through Driver so that it has an
 * account.
 */
package com.rentavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import com.rentavel.app.api.ToCall;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
	@After
	public void finish() {
		Driver.finish();
	}

	/**
	 * Joins the numbers with spaces so list order can be compared as one string.
	 */
	static String phones(ArrayList<PhoneInfoEntity> l) {
		StringBuilder sb = new StringBuilder();
		for (PhoneInfoEntity p : l)
			sb.append(p.getPhone()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void parseReadsPhoneAndItsConfigs() throws Exception {
		// org.json accepts unquoted keys and single quotes, which keeps the fixture short.
		PhoneInfoEntity p = PhoneInfoEntity.parse(new JSONObject("{ID:7,Phone:'13800000001',AddTime:'2015-03-04 05:06:07',"
				+ "RemindCount:3,LastRemindTime:'2015-03-05 10:00:00',Configs:["
				+ "{Type:2,IsOpen:false,IsLeaveWord:true,VoiceRecordID:11},{Type:3,IsOpen:true,IsLeaveWord:false,VoiceRecordID:12},"
				+ "{Type:4,IsOpen:true,IsLeaveWord:true,VoiceRecordID:13},{Type:1,IsOpen:false,IsLeaveWord:false,VoiceRecordID:99}]}"));
		// getDate keeps only the date part of AddTime, while LastRemindTime comes back whole.
		assertEquals("7 13800000001 2015-03-04 3 2015-03-05 10:00:00", p.getId() + " " + p.getPhone() + " " + p.getDate() + " "
				+ p.getAllTimes() + " " + p.getLastTime());
		// Config type 2 fills the busy fields, 3 the no-reply fields and 4 the unable fields; the
		// type 1 config with VoiceRecordID 99 changes none of them, and getVoiceRecordID is 13,
		// from the type 4 config.
		assertEquals("busy 11/1 noreply 12/0 unable 13/1 voice 13 open 1", "busy " + p.getBusy_soundID() + "/" + p.getIsLeaveWord_busy()
				+ " noreply " + p.getNoreply_soundID() + "/" + p.getIsLeaveWord_noreply() + " unable " + p.getUnable_soundID() + "/"
				+ p.getIsLeaveWord_unable() + " voice " + p.getVoiceRecordID() + " open " + p.getIsOpen());
		// only the NoReachable config opens the number; "null" values keep the defaults
		p = PhoneInfoEntity.parse(new JSONObject("{ID:null,Phone:'null',AddTime:'2015-03-04',Configs:["
				+ "{Type:2,IsOpen:true,VoiceRecordID:5},{Type:4,IsOpen:false,IsLeaveWord:null,VoiceRecordID:6}]}"));
		// A null ID reads 0, the Phone text "null" reads as empty, a short AddTime is kept as it
		// is, and a closed type 4 config gives IsOpen 0 even though type 2 is open.
		assertEquals("0||2015-03-04|0|5|0", p.getId() + "|" + p.getPhone() + "|" + p.getDate() + "|" + p.getIsOpen() + "|"
				+ p.getBusy_soundID() + "|" + p.getIsLeaveWord_unable());
		// a NoReachable config without VoiceRecordID still opens the number, and later configs are read
		p = PhoneInfoEntity.parse(new JSONObject("{Phone:'1',Configs:[{Type:4,IsOpen:true},{Type:2,VoiceRecordID:5}]}"));
		assertEquals("1 1 5", p.getPhone() + " " + p.getIsOpen() + " " + p.getBusy_soundID());
	}

	@Test
	public void parseListReadsArraysAndCachesThem() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// parseList answers null for null text, for an empty array and for text that is not an
		// array.
		assertNull(PhoneInfoEntity.parseList(false, c, null));
		assertNull(PhoneInfoEntity.parseList(false, c, "[]"));
		assertNull(PhoneInfoEntity.parseList(false, c, "0"));
		String json = "[{Phone:'13800000001'},{Phone:'13800000002'}]";
		// The cache is written only when the first argument is true: with false the file keeps
		// "0", and with true it holds the parsed JSON.
		FileUtils.write(c, "myPhoneList", "0");
		assertEquals("13800000001 13800000002", phones(PhoneInfoEntity.parseList(false, c, json)));
		assertEquals("0", FileUtils.read(c, "myPhoneList"));
		PhoneInfoEntity.parseList(true, c, json);
		assertEquals(json, FileUtils.read(c, "myPhoneList"));
	}

	@Test
	public void providerByNumberPrefix() {
		// Each pair is a number and the provider code expected for it; the number is the assertion
		// message, so a failure names the case.
		String[][] cases = { { "17001234567", "3016" }, { "17051234567", "3014" }, { "17091234567", "3015" },
				{ "17011234567", "3014" }, { "13412345678", "3014" }, { "18812345678", "3014" }, { "14712345678", "3014" },
				{ "13012345678", "3015" }, { "14512345678", "3015" }, { "18612345678", "3015" }, { "13312345678", "3016" },
				{ "17712345678", "3016" }, { "18112345678", "3016" }, { "19912345678", "3014" } };
		for (String[] c : cases)
			assertEquals(c[0], c[1], "" + ToCall.getProvider(c[0]));
	}

	@Test
	public void numberSetCodeForEachCarrierAndState() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// t runs types 4, 3 and 2; k below 3 switches on and k from 3 switches off, with carriers
		// YD, LT and DX cycling as k % 3.
		int[] carriers = { ToCall.PROVIDER_YD, ToCall.PROVIDER_LT, ToCall.PROVIDER_DX };
		// by type 4, 3, 2; on then off; carriers YD, LT, DX
		String[][] codes = {
				{ "**62*05550100166%23", "**62*05550100166%23", "*92005550100166", "%23%2362%23", "%23%2362%23", "*920" },
				{ "**61*05550100165%23", "**61*05550100165*%23", "*92005550100165", "%23%2361%23", "%23%2361%23", "*920" },
				{ "**67*05550100164%23", "**67*05550100164%23", "*90005550100164", "%23%2367%23", "%23%2367%23", "*900" } };
		int inserts = shadowOf(c.getContentResolver()).getInsertStatements().size();
		for (int t = 0; t < 3; t++)
			for (int k = 0; k < 6; k++)
				assertEquals(t + "/" + k, codes[t][k], ToCall.getNumberSetCode(c, 4 - t, carriers[k % 3], k < 3));
		// each switching on stores its code as a contact: three inserts
		assertEquals(inserts + 27, shadowOf(c.getContentResolver()).getInsertStatements().size());
		// TO_TYPE_ALL gives an empty code and adds no contact.
		assertEquals("", ToCall.getNumberSetCode(c, ToCall.TO_TYPE_ALL, ToCall.PROVIDER_YD, true));
		assertEquals(inserts + 27, shadowOf(c.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void phoneCacheCardNumbersAndSwitches() throws Exception {
		Driver d = new Driver();
		String mine = d.login();
		AppContext ac = (AppContext) d.app;
		// A card number is the 1-based position in the cached list, and 0 when the number is not
		// listed: 13800000002 gets 2 and the own number 0.
		FileUtils.write(ac, "myPhoneList", "[{Phone:'13800000001'},{Phone:'13800000002'}]");
		assertEquals("13800000001 13800000002", phones(ac.getMyPhones()));
		assertEquals("2 0", ac.getCardNumber("13800000002") + " " + ac.getCardNumber(mine));
		// With "0" cached, getMyPhones falls back to the own number alone, which then gets card 1.
		FileUtils.write(ac, "myPhoneList", "0");
		assertEquals(0, ac.getCardNumber("13800000001"));
		assertEquals(mine, phones(ac.getMyPhones()));
		assertEquals(1, ac.getCardNumber(mine));
		PhoneInfoEntity pi = ac.getPhonesInfo(mine);
		// The own number's info starts with all three switches off.
		assertEquals(mine + " 000", pi.getPhone() + " " + pi.getUnable() + pi.getBusy() + pi.getNoreply());
		// Saving busy 1 changes only this number's info; another number still reads 0.
		pi.setBusy(1);
		ac.savePhonesInfo(pi);
		assertEquals(1, ac.getPhonesInfo(mine).getBusy());
		assertEquals(0, ac.getPhonesInfo("13800000001").getBusy());
	}
}
