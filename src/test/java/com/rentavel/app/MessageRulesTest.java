/*
 * Checks the message-side rules under Robolectric. It covers how MissPhoneEntity turns server JSON
 * into missed-call rows, how MissPhoneDB stores and pages those rows per account, the fixed
 * entries MessageConfig builds, and how StringUtils.friendly_time2 renders times. Each test takes
 * its AppContext from the Driver built when the test instance is created, and the @After hook
 * calls Driver.finish. parseList and parseUnReadList write into the same database that
 * getListByPage reads, so the parsing test also checks what was stored for the account set in
 * user.account.
 */
package com.rentavel.app;

import static org.junit.Assert.*;

import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
	/**
	 * Runs after every test so that Driver state made by the field initialiser or inside the test
	 * does not reach the next one.
	 */
	@After
	public void finish() {
		Driver.finish();
	}

	/**
	 * JUnit makes a new instance for every test method, so each test gets its own Driver and app
	 * from this initialiser.
	 */
	final AppContext ac = (AppContext) new Driver().app;

	/**
	 * Builds a minimal row with only ID and caller set, which is all the paging and caller-filter
	 * checks need.
	 */
	static MissPhoneEntity row(int id, String caller) {
		MissPhoneEntity e = new MissPhoneEntity();
		e.setID(id);
		e.setCaller(caller);
		return e;
	}

	/**
	 * Reduces a list to its IDs in list order, so an order check can compare one string such as
	 * "[25, 24, 23]".
	 */
	static List<Integer> ids(List<MissPhoneEntity> l) {
		List<Integer> r = new ArrayList<>();
		for (MissPhoneEntity e : l)
			r.add(e.getID());
		return r;
	}

	@Test
	public void missPhoneEntityParsing() throws Exception {
		// Account and phone list go in before parsing because the card number comes from the
		// Called number's place in the stored list: 13800000002 is the second entry, so it gets
		// card 2.
		ac.setProperty("user.account", "13800000001");
		FileUtils.write(ac, AppConfig.FILE_PHONELIST, "[{\"ID\":1,\"Phone\":\"13800000001\"},{\"ID\":2,\"Phone\":\"13800000002\"}]");
		MissPhoneEntity e = MissPhoneEntity.parse(new JSONObject("{\"ID\":5,\"Type\":4,\"Called\":\"13800000002\",\"Caller\":\"13900001111\","
				+ "\"CallTime\":\"2015-03-01 08:00:00\",\"WaitLong\":\"15.0\",\"LeaveWordPath\":null,\"LeaveWordFile\":\"null\",\"Area\":\"北京\"}"), ac, false);
		// In this case the name equals the caller, WaitLong "15.0" is shown as "15秒", and
		// LeaveWordPath both as JSON null and as the text "null" reads as null.
		assertEquals("5 4 2 13900001111 13900001111 15秒 null null 北京 false", e.getID() + " " + e.getType() + " " + e.getCardNum() + " " + e.getCaller() + " "
				+ e.getName() + " " + e.getWaitLong() + " " + e.getLeaveWordPath() + " " + e.getLeaveWordFile() + " " + e.getArea() + " " + e.isIsRead());
		// Only the whole-second value gets the seconds suffix; "15.5" comes back as given.
		assertEquals("15.5", MissPhoneEntity.parse(new JSONObject("{\"WaitLong\":\"15.5\"}"), ac, true).getWaitLong());
		// With no Called field the card number is 1, while a Called number that is not in the
		// stored list gives 0.
		assertEquals(1, MissPhoneEntity.parse(new JSONObject("{\"ID\":6}"), ac, true).getCardNum());
		assertEquals(0, MissPhoneEntity.parse(new JSONObject("{\"Called\":\"13700000000\"}"), ac, true).getCardNum());
		// a field that fails to parse stops the rest
		assertEquals(0, MissPhoneEntity.parse(new JSONObject("{\"Type\":\"x\",\"ID\":5}"), ac, true).getID());

		// parseList answers null when Data is missing or null and an empty list for an empty
		// array, and it throws AppException on JSON it cannot read.
		assertNull(MissPhoneEntity.parseList(true, ac, "{}"));
		assertNull(MissPhoneEntity.parseList(true, ac, "{\"Data\":null}"));
		assertTrue(MissPhoneEntity.parseList(true, ac, "{\"Data\":[]}").isEmpty());
		try {
			MissPhoneEntity.parseList(true, ac, "{\"Data\":[oops");
			fail();
		} catch (AppException expected) {
		}
		// Rows keep the server array's order (21 before 20), and rows from parseList come out
		// marked as read.
		List<MissPhoneEntity> l = MissPhoneEntity.parseList(true, ac, "{\"Data\":[{\"ID\":21,\"Caller\":\"139\"},{\"ID\":20,\"Caller\":\"138\"}]}");
		assertEquals("[21, 20] true", ids(l) + " " + l.get(0).isIsRead());
		// parseUnReadList takes a bare array; null or empty text gives null, but malformed text
		// gives an empty list instead of the exception parseList throws.
		assertNull(MissPhoneEntity.parseUnReadList(true, ac, null));
		assertNull(MissPhoneEntity.parseUnReadList(true, ac, ""));
		assertTrue(MissPhoneEntity.parseUnReadList(true, ac, "[]").isEmpty());
		assertTrue(MissPhoneEntity.parseUnReadList(true, ac, "[{\"ID\":30},oops").isEmpty());
		l = MissPhoneEntity.parseUnReadList(true, ac, "[{\"ID\":22}]");
		assertEquals("[22] false", ids(l) + " " + l.get(0).isIsRead());
		// both lists were stored for the logged-in account
		assertEquals("[22, 21, 20]", ids(new MissPhoneDB(ac).getListByPage("13800000001", 1, 10)).toString());
		// With false as the first argument, row 23 is not stored, so the account still has three
		// rows.
		MissPhoneEntity.parseList(false, ac, "{\"Data\":[{\"ID\":23}]}");
		assertEquals(3, new MissPhoneDB(ac).getListByPage("13800000001", 1, 10).size());
	}

	@Test
	public void missPhoneDBPagesNewestFirstAndKeepsEachAccountsRows() {
		MissPhoneDB db = new MissPhoneDB(ac);
		// Account A gets IDs 1 to 25, with caller 139 on even IDs and 138 on odd ones; account B
		// gets 101 to 103.
		for (int i = 1; i <= 25; i++)
			db.save(row(i, i % 2 == 0 ? "139" : "138"), "A");
		for (int i = 101; i <= 103; i++)
			db.save(row(i, "139"), "B");
		db.save(row(5, "139"), "B"); // an id already stored (under any account) is not saved again
		// Pages start at 1 and run in descending ID order: page 1 of size 10 is 25 to 16, page 3
		// holds the remaining 5 to 1, and page 4 is empty.
		assertEquals("[25, 24, 23, 22, 21, 20, 19, 18, 17, 16]", ids(db.getListByPage("A", 1, 10)).toString());
		assertEquals("[5, 4, 3, 2, 1]", ids(db.getListByPage("A", 3, 10)).toString());
		assertTrue(db.getListByPage("A", 4, 10).isEmpty());
		assertEquals("[103, 102, 101]", ids(db.getListByPage("B", 1, 10)).toString());
		// Rows read back from the database come out marked as read.
		assertTrue(db.getListByPage("B", 1, 10).get(0).isIsRead());
		// With the caller filter, A's rows are the even IDs, so page 2 of size 3 skips 24, 22 and
		// 20 and gives 18, 16 and 14.
		assertEquals("[18, 16, 14]", ids(db.getListByPage("A", "139", 2, 3)).toString());
		assertEquals("139", db.getListByPage("A", "139", 1, 1).get(0).getCaller());
		assertTrue(db.getListByPage("C", 1, 10).isEmpty());
		assertEquals(25, db.getLastMissPhoneID("A"));
		// Deletes are scoped by account: ID 25 under B matches nothing and stays for A, while 24
		// under A is removed.
		db.deleteByID("B", 25);
		db.deleteByID("A", 24);
		assertEquals("[25, 23]", ids(db.getListByPage("A", 1, 2)).toString());
		// deleteAll clears A only; B's three rows remain.
		db.deleteAll("A");
		assertTrue(db.getListByPage("A", 1, 10).isEmpty());
		assertEquals(3, db.getListByPage("B", 1, 10).size());
	}

	@Test
	public void messageConfigEntries() {
		MessageConfig mc = new MessageConfig(ac);
		// All four fixed entries share ID 0, card 100, wait "1" and an empty caller and called;
		// their types run 100 to 103 in this order.
		MissPhoneEntity[] all = { mc.msgOpenVip(), mc.msgWelCome(), mc.msgVoiceResponse(), mc.msgFirstUse() };
		String[] names = { "开通会员", "欢迎使用来电提醒", "语音应答，电话秘书台", "新用户使用引导" };
		String[] areas = { "点击开通会员", "开通来电提醒有惊喜，免费特享会员服务", "录制语音应答，让来电感受你的声音关怀", "玩转来电提醒，最好用的电话秘书" };
		for (int i = 0; i < all.length; i++) {
			MissPhoneEntity e = all[i];
			assertEquals(names[i] + " " + areas[i] + " " + (100 + i) + " 0 100 1  ", e.getName() + " " + e.getArea() + " " + e.getType() + " " + e.getID() + " "
					+ e.getCardNum() + " " + e.getWaitLong() + " " + e.getCaller() + " " + e.getCalled());
			// The call time must be a full yyyy-MM-dd HH:mm:ss string.
			assertTrue(e.getCallTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		String notice = mc.getNoticeContent();
		assertTrue(notice.startsWith("来电提醒,是一款24小时为您服务的软件"));
		assertTrue(notice.endsWith("C可使用苹果手机查看安卓手机的漏接电话并回复."));
	}

	@Test
	public void friendlyTime2() {
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 5);
		// Today's time becomes 今天 plus hour and minute, whether date and time are joined by a
		// space or by 'T'.
		assertEquals("今天 08:05", StringUtils.friendly_time2(full.format(c.getTime())));
		assertEquals("今天 08:05", StringUtils.friendly_time2(full.format(c.getTime()).replace(' ', 'T')));
		c.add(Calendar.DAY_OF_MONTH, -1);
		// The same time one day earlier becomes 昨天.
		assertEquals("昨天 08:05", StringUtils.friendly_time2(full.format(c.getTime())));
		c = Calendar.getInstance();
		// Moves three days back, or forward in the first five days of the year, so the date stays
		// in the current year; such dates show as month-day hour:minute.
		c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_YEAR) > 5 ? -3 : 3);
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(c.getTime()), StringUtils.friendly_time2(full.format(c.getTime())));
		// A date in another year keeps the full date without seconds, text that is not a date
		// comes back unchanged, and null or blank input gives an empty string.
		assertEquals("2014-12-31 23:59", StringUtils.friendly_time2("2014-12-31 23:59:59"));
		assertEquals("昨天", StringUtils.friendly_time2("昨天"));
		assertEquals("", StringUtils.friendly_time2(null));
		assertEquals("", StringUtils.friendly_time2(" "));
	}
}
