/*
 * Covers background services and side screens: share error toasts, CallScreenService's call-log
 * sync and ringing display, how that service shuts down, the call-records tab, and the about and
 * help screens. Fake content providers registered by provide answer the call-log and contacts
 * queries with fixed rows. Driver records started services in d.services and raises phone-state
 * changes with ring. Preference values written before login set where the sync starts, and the
 * tests read results back from PreferenceUtils and AppContext.
 */
package com.rentavel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.callscreen.CallScreenService;
import com.rentavel.app.ui.*;
import com.rentavel.app.util.PreferenceUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * Ends the Driver session after each test, which also affects providers and services started
	 * during it.
	 */
	@After
	public void finish() {
		Driver.finish();
	}

	/** A provider for this authority answering every query with these rows. */
	static void provide(String authority, final String[] cols, final Object[]... rows) {
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(cols);
				for (Object[] r : rows)
					c.addRow(r);
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	@Test
	public void shareReportsTheShareServiceAnswer() {
		Driver d = new Driver();
		d.login();
		MembershipJobsTest.mainPage(d);
		// Mine item 6 and the selection at 7 bring the share buttons into view.
		d.tap("h_top_left_button").item("mine_list", 6);
		((android.widget.ListView) d.find("mine_list")).setSelection(7);
		d.settle();
		d.tap("s_weixin");
		// The toast carries the share service's answer code; the QQ share from ShareActivity adds
		// exactly one more toast with the same text.
		assertEquals("分享失败[40000]", d.toast());
		d.start(ShareActivity.class);
		d.tap("s_qq");
		assertEquals(2, d.toasts().size());
		assertEquals("分享失败[40000]", d.toast());
	}

	@Test
	public void callScreenShowsRingingCallerAndSyncsCallLog() throws Exception {
		Driver d = new Driver();
		long day = 86400000L, now = System.currentTimeMillis();
		// Three call-log rows: duration 100 of type 1 a day ago, 7 of type 5 now, and 9 of type 2
		// five days ago; with the last sync two days ago, the total comes out as 100, the day-old
		// row alone.
		provide(Calls.CONTENT_URI.getAuthority(), new String[] { Calls.NUMBER, Calls.DURATION, Calls.TYPE, Calls.DATE },
				new Object[] { "1", 100, 1, now - day }, new Object[] { "2", 7, 5, now }, new Object[] { "3", 9, 2, now - 5 * day });
		provide(ContactsContract.AUTHORITY, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, new Object[] { "张三" });
		PreferenceUtils.setCallRecordStatusTime(d.app, now - 2 * day); // last synced two days ago
		d.start(MainActivity.class);
		d.pump(3000);
		// The service map stays empty until a user logs in.
		assertTrue(d.services.isEmpty()); // nothing runs before a login
		d.login();
		d.settle();
		assertTrue(d.services.get(CallScreenService.class.getName()) instanceof CallScreenService);
		// A nonzero stored rank marks that the sync has received the server's answer.
		d.until(() -> PreferenceUtils.getCallRecordRank(d.app) != 0, 5000);
		CallRecordStatus crs = ((AppContext) d.app).getCallRecordStatus();
		assertEquals(100, crs.getTotalTime());
		assertEquals(100, PreferenceUtils.getCallRecordDuration(d.app));
		// The stored sync time and rank must match the status held by AppContext.
		assertEquals(crs.getLastSynTime(), PreferenceUtils.getCallRecordStatusTime(d.app));
		assertEquals(crs.getRank(), PreferenceUtils.getCallRecordRank(d.app));

		MembershipJobsTest.mainPage(d);
		// Mine item 3 is the call-screen switch; this tap turns it on.
		d.tap("h_top_left_button").item("mine_list", 3); // call-screen switch on
		d.ring(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		String s = d.screen();
		// While ringing, the screen shows the contact name from the fake contacts provider and the
		// caller's number.
		assertTrue(s, s.contains("\"张三\"") && s.contains("\"13912345678\""));
		d.ring(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(d.screen().contains("13912345678"));
		d.item("mine_list", 3); // switch off
		d.ring(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		assertFalse(d.screen().contains("13912345678"));
	}

	@Test
	public void unreadableCallLogIsNotSyncedAsNoCallTime() {
		Driver d = new Driver();
		long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
		PreferenceUtils.setCallRecordStatusTime(d.app, twoDaysAgo);
		d.login(); // no call-log provider: the query answers null; the first pass has ended when this returns
		// The stored sync time stays at two days ago and no rank is stored.
		assertEquals(twoDaysAgo, PreferenceUtils.getCallRecordStatusTime(d.app));
		assertEquals(0, PreferenceUtils.getCallRecordRank(d.app));
	}

	/**
	 * Counts live threads whose stack mentions CallScreenService, which is how the test sees the
	 * service's sync loops.
	 */
	static long syncLoops() {
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("CallScreenService")).count();
	}

	@Test
	public void destroyedCallScreenServiceEndsItsLoopAndReceiver() {
		Driver d = new Driver();
		d.login();
		long loops = syncLoops();
		// Destroying the service started at login must end one loop and unregister its receivers,
		// including those whose class names start with the service's name.
		d.services.get(CallScreenService.class.getName()).onDestroy();
		d.until(() -> syncLoops() == loops - 1, 5000);
		assertTrue(shadowOf(d.app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver.getClass().getName().startsWith(CallScreenService.class.getName())));
		// created again, it runs one loop, ended again by its destroy
		ServiceController<CallScreenService> again = Robolectric.buildService(CallScreenService.class).create();
		d.until(() -> syncLoops() == loops, 5000);
		again.destroy();
		d.until(() -> syncLoops() == loops - 1, 5000);
	}

	@Test
	public void callRecordsTabShowsServerStatus() throws Exception {
		Driver d = new Driver();
		String me = d.login();
		Driver.forwardCall(me, Driver.newNumber(), 3, null);
		AppContext ac = (AppContext) d.app;
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, the total the tab must show.
		assertTrue(ac.syncCallRecordStatus(3725).OK());
		MembershipJobsTest.mainPage(d);
		d.tap("r3");
		d.until(() -> d.screen().contains("累计通话时长：1小时2分5秒"), 5000);
		assertTrue(d.screen().contains("排名：第" + ac.getCallRecordStatus().getRank() + "名"));
	}

	@Test
	public void aboutHelpAndUsageScreens() {
		Driver d = new Driver();
		// AboutActivity takes its title and content from intent extras; without them the content
		// is empty.
		d.start(AboutActivity.class, new Intent(d.app, AboutActivity.class).putExtra("title", "资费").putExtra("content", "月度会员 200金币"));
		assertTrue(d.screen().contains("h_top_name \"资费\"") && d.screen().contains("notice_content \"月度会员 200金币\""));
		d.tap("h_top_left_button");
		// The back header button finishes the screen, so nothing is left on top.
		assertNull(d.top());
		d.start(AboutActivity.class);
		assertTrue(d.screen().contains("notice_content \"\""));
		d.start(AboutOurActivity.class);
		assertTrue(d.screen().contains("h_top_name \"关于我们\"") && d.screen().contains("\"来电提醒\""));
		d.start(HelpActivity.class);
		assertTrue(d.screen().contains("h_top_name \"新用户使用引导\""));
		d.start(AlertNameActivity.class);
		assertTrue(d.screen().contains("h_top_name \"修改资料\""));
		// Leaving AlertNameActivity returns to the HelpActivity started before it.
		d.tap("h_top_left_button");
		assertTrue(d.top() instanceof HelpActivity);
	}
}
