/*
 * Checks the parsers and time helpers behind call-record and coin data, then how the type in the
 * stored login decides membership. Setting types 1 to 4 shows CheckIsVip true only above 1. A
 * payment forced to succeed through the sPaidForTests flag still leaves no balance on the device
 * or the server.
 */
package com.rentavel.app;

import static org.junit.Assert.*;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.bean.CoinRecordEntity;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.AboutOurActivity;
import com.rentavel.app.ui.ReChargeActivity;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MembershipRulesTest {
	@After
	public void finish() {
		Driver.finish();
	}

	@Test
	public void callRecordStatusParse() throws Exception {
		CallRecordStatus c = CallRecordStatus.parse("{\"DurationOfCall\":3725,\"Ranking\":4,\"LastSyncTime\":\"2015-03-02 10:20:30\"}");
		assertEquals(3725, c.getTotalTime());
		assertEquals(4, c.getRank());
		// LastSyncTime is read with this pattern in the default time zone, so the expected value
		// is parsed the same way.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-03-02 10:20:30").getTime(), c.getLastSynTime());
		c = CallRecordStatus.parse("{\"DurationOfCall\":null,\"Ranking\":null,\"LastSyncTime\":null}");
		// Null fields come out as 0, so their sum is 0.
		assertEquals(0, c.getTotalTime() + c.getRank() + c.getLastSynTime());
		// Text that is not JSON and null both give null, while a date that does not match the
		// pattern throws ParseException.
		assertNull(CallRecordStatus.parse("<html>"));
		assertNull(CallRecordStatus.parse(null));
		try {
			CallRecordStatus.parse("{\"LastSyncTime\":\"yesterday\"}");
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void timeUtils() {
		// Zero units are dropped unless the whole value is zero, and hours are not folded into
		// days. So 3725 = 3600 + 120 + 5 gives hours, minutes and seconds, and 90060 = 25 × 3600 +
		// 60 gives 25 hours 1 minute.
		assertEquals("0秒", TimeUtils.TimeFormat(0));
		assertEquals("59秒", TimeUtils.TimeFormat(59));
		assertEquals("1小时", TimeUtils.TimeFormat(3600));
		assertEquals("1小时2分5秒", TimeUtils.TimeFormat(3725));
		assertEquals("25小时1分", TimeUtils.TimeFormat(90060));
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so 2 is March.
		cal.set(2015, 2, 2, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long midnight = cal.getTimeInMillis(), day = 86400000L;
		// A time 13 hours and 456 ms into the day falls back to that day's midnight.
		assertEquals(midnight, TimeUtils.startTimeOfDay(midnight + 13 * 3600000L + 456));
		assertTrue(TimeUtils.isSameDate(midnight, midnight + day - 1));
		assertFalse(TimeUtils.isSameDate(midnight - 1, midnight));
		// calls from the start of the last sync's day up to, not including, the start of today
		long last = midnight + 15 * 3600000L + 789, now = midnight + 2 * day + 3600000L + 123;
		// Here last is 15:00 on day 0 and now is 01:00 on day 2, so the window runs from day 0's
		// midnight up to just before day 2's.
		assertTrue(TimeUtils.isValidTime(midnight, last, now));
		assertFalse(TimeUtils.isValidTime(midnight - 1, last, now));
		assertTrue(TimeUtils.isValidTime(midnight + 2 * day - 1, last, now));
		assertFalse(TimeUtils.isValidTime(midnight + 2 * day, last, now));
	}

	@Test
	public void coinRecordParse() throws AppException {
		AppContext ac = (AppContext) org.robolectric.RuntimeEnvironment.getApplication();
		String text = "{\"Data\":[{\"ID\":7,\"Money\":-200,\"Remarks\":\"开通1个月会员\",\"Time\":\"2015-03-02 10:20:30\"},"
				+ "{\"ID\":null,\"Money\":null,\"Remarks\":null,\"Time\":null}]}";
		// With true, the raw text is also written to the myCoinList file, as checked further down.
		ArrayList<CoinRecordEntity> l = CoinRecordEntity.parseList(true, ac, text);
		assertEquals(2, l.size());
		CoinRecordEntity c = l.get(0);
		assertEquals(7, c.getId());
		assertEquals(-200, c.getPoints());
		assertEquals("开通1个月会员", c.getFrom());
		// Only the day part of Time is kept.
		assertEquals("2015-03-02", c.getDate().trim());
		c = l.get(1);
		assertEquals(0, c.getId() + c.getPoints());
		assertEquals("", c.getFrom() + c.getDate());
		assertEquals(text, FileUtils.read(ac, "myCoinList"));
		// An empty array gives an empty list, but null or missing Data and empty text give null,
		// and non-JSON text throws AppException.
		assertEquals(0, CoinRecordEntity.parseList(false, ac, "{\"Data\":[]}").size());
		assertNull(CoinRecordEntity.parseList(false, ac, "{\"Data\":null}"));
		assertNull(CoinRecordEntity.parseList(false, ac, "{}"));
		assertNull(CoinRecordEntity.parseList(false, ac, ""));
		try {
			CoinRecordEntity.parseList(false, ac, "<html>");
			fail();
		} catch (AppException expected) {
		}
	}

	@Test
	public void membershipCheck() throws Exception {
		Driver d = new Driver();
		d.login();
		AppContext ac = (AppContext) d.app;
		AboutOurActivity a = Robolectric.buildActivity(AboutOurActivity.class).setup().get();
		assertFalse(a.CheckIsVip());
		for (int type = 1; type <= 4; type++) {
			User u = ac.getLoginInfo();
			u.setType(type);
			ac.saveLoginInfo(u);
			assertEquals(type, ac.getVipState());
			assertEquals(type > 1, a.CheckIsVip());
		}
		ac.cleanLoginInfo();
		assertFalse(a.CheckIsVip());
		// a payment the stand-in reports as done grants nothing by itself
		d.login();
		ReflectionHelpers.setStaticField(PayDemoActivity.class, "sPaidForTests", true);
		try {
			d.start(ReChargeActivity.class);
			d.tap("vip_go");
		} finally {
			// The flag is reset in finally, so a failing tap cannot carry a paid state into later
			// tests.
			ReflectionHelpers.setStaticField(PayDemoActivity.class, "sPaidForTests", false);
		}
		assertEquals("支付成功", d.toast());
		assertFalse(a.CheckIsVip());
		assertEquals(0, ac.getLoginInfo().getMembershipBalance());
		assertEquals(0, MembershipJobsTest.server(d).getMembershipBalance());
	}
}
