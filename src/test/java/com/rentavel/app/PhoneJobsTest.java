/*
 * Drives the number-management screens end to end through Driver: adding numbers with an SMS code,
 * turning the reminder service on and off from the list, detail, notice and Mine screens, and
 * setting the carrier call-forwarding switches. Tests log in through Driver, act on views found by
 * their id names, and wait with until for asynchronous results. They then check both the screen
 * and the server's record through ApiClient.getInfos. The static helpers are shared by the tests:
 * addNumber adds a number through AppContext calls, open adds one through the open screen, and
 * MembershipJobsTest and MessageJobsTest lend their helpers for the main page and message rows.
 */
package com.rentavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavel.app.api.ApiClient;
import com.rentavel.app.api.ToCall;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.MainPageActivity;
import com.rentavel.app.ui.MineActivity;
import com.rentavel.app.ui.MyPhoneActivity;
import com.rentavel.app.ui.MyPhoneNoticeActivity;
import com.rentavel.app.ui.OpenPhoneActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	/**
	 * Ends the Driver session after each test so logins and screens do not carry over.
	 */
	@After
	public void finish() {
		Driver.finish();
	}

	/**
	 * Counts adapter items rather than laid-out children, so rows scrolled off screen are
	 * included.
	 */
	static int rows(Driver d, String list) {
		return ((ListView) d.find(list)).getCount();
	}

	/**
	 * Turns an adapter position into a child view by subtracting the first visible position; a row
	 * that is not laid out gives null, which is why callers scroll it into view first.
	 */
	static View row(Driver d, String list, int n) {
		ListView l = (ListView) d.find(list);
		return l.getChildAt(n - l.getFirstVisiblePosition());
	}

	/** A long press as the finger makes it: down, held a second (on the main looper's clock), up. */
	static void press(Driver d, View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Idling the main looper for a second between down and up lets the long-press timeout
		// pass, so the view reports a long press instead of a click.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		d.settle();
	}

	static AppContext ac(Driver d) {
		return (AppContext) d.app;
	}

	static int image(View v) {
		// Reads the resource the ImageView's drawable was made from, so a switch's state can be
		// compared with switch_on_button or switch_off_button.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String addNumber(Driver d) throws Exception {
		return addNumber(d, Driver.newNumber());
	}

	/**
	 * The code has to be requested first because d.code(n) reads the code sent for that request;
	 * the test fails here unless addPhone answers OK.
	 */
	static String addNumber(Driver d, String n) throws Exception {
		ac(d).getMobileMessageCode(n);
		assertTrue(ac(d).addPhone(n, d.code(n)).OK());
		return n;
	}

	/**
	 * Searches the server's list of numbers for the logged-in account and returns null when the
	 * number is not there.
	 */
	static PhoneInfoEntity onServer(Driver d, String phone) throws Exception {
		for (PhoneInfoEntity p : ApiClient.getInfos(ac(d)))
			if (p.getPhone().equals(phone))
				return p;
		return null;
	}

	/** 开通号码 from the screen on top: its SMS code asked and typed in. */
	static void open(Driver d, String phone) {
		// Only toasts shown after this point count, so a toast left by an earlier open cannot
		// satisfy either wait.
		int shown = d.toasts().size();
		d.type("open_phone", phone).tap("getCode");
		d.until(() -> d.toasts().subList(shown, d.toasts().size()).contains("获取验证码成功，请等待"), 5000);
		d.type("open_code", d.code(phone)).tap("go_open");
		d.until(() -> d.toasts().subList(shown, d.toasts().size()).contains("添加成功"), 5000);
	}

	@Test
	public void openingNumbersFromTheNoticeAndTheMineScreen() throws Exception {
		Driver d = new Driver();
		String me = d.login();
		MembershipJobsTest.mainPage(d);
		// After login the main page shows a dialog, and its positive button leads to the open
		// screen for the own number.
		d.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		d.dialog(AlertDialog.BUTTON_POSITIVE); // 去开通
		open(d, me);
		d.until(() -> d.top() instanceof MainPageActivity, 5000);
		// IsOpen 1 on the server confirms that the open went through.
		assertEquals(1, onServer(d, me).getIsOpen());
		String caller = Driver.newNumber();
		// A call forwarded to the opened number must show up in the message list; switching to tab
		// r2 and back to r1 brings the list up again.
		Driver.forwardCall(me, caller, 3, null);
		d.tap("r2").tap("r1");
		d.until(() -> MessageJobsTest.rows(d).contains(caller), 5000);

		d.tap("h_top_left_button").item("mine_list", 1).item("mine_list", "1.1"); // the add row
		String second = Driver.newNumber();
		open(d, second);
		// Adding through Mine returns to MineActivity, which must then list the new number.
		d.until(() -> d.top() instanceof MineActivity && d.screen().contains(second), 5000);
		// The right header button opens the forwarding screen, which must list the second number
		// and its switch_busy control.
		d.back().tap("h_top_right_button");
		assertTrue(d.screen(), d.screen().contains(second) && d.screen().contains("switch_busy"));

		// the stand-in: an open number is refused, and a fourth
		ac(d).getMobileMessageCode(me);
		// The already open own number is refused with 该号码已添加; once a third number is added, a
		// fourth is refused with 最多只能添加三个号码.
		assertEquals("该号码已添加", ac(d).addPhone(me, d.code(me)).getResult_text());
		addNumber(d);
		String fourth = Driver.newNumber();
		ac(d).getMobileMessageCode(fourth);
		assertEquals("最多只能添加三个号码", ac(d).addPhone(fourth, d.code(fourth)).getResult_text());
	}

	@Test
	public void addNumberFromPhoneList() {
		Driver d = new Driver();
		d.login();
		d.start(MyPhoneActivity.class);
		// After a fresh login the list holds one number, the own one.
		d.until(() -> rows(d, "phoneList") == 1, 5000);
		d.tap("item_add");
		assertTrue(d.top() instanceof OpenPhoneActivity);
		// Input is checked before the server is asked: a short number is refused at getCode, and a
		// valid number with no code is refused at go_open.
		d.type("open_phone", "1234").tap("getCode");
		assertEquals("请输入正确的手机号", d.toast());
		String phone = Driver.newNumber();
		d.type("open_phone", phone).tap("go_open");
		assertEquals("请输入验证码", d.toast());
		d.tap("getCode");
		d.until(() -> "获取验证码成功，请等待".equals(d.toast()), 5000);
		String code = d.code(phone);
		// Adds one to the received code and wraps it to six digits (999999 becomes 000000), so the
		// code typed is always wrong.
		d.type("open_code", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000)).tap("go_open");
		d.until(() -> "验证码错误".equals(d.toast()), 5000);
		// After a wrong code the screen on top is the phone list again, so the retry has to start
		// from item_add.
		assertTrue(d.top() instanceof MyPhoneActivity);
		d.tap("item_add").type("open_phone", phone).type("open_code", code).tap("go_open");
		d.until(() -> "添加成功".equals(d.toast()), 5000);
		d.until(() -> rows(d, "phoneList") == 2, 5000);
		assertTrue(d.screen(), d.screen().contains(phone));
		// With two numbers the add row stays visible.
		assertEquals(View.VISIBLE, d.find("item_add").getVisibility());
	}

	@Test
	public void phoneListOpensDetailThatTurnsServiceOnAndOff() throws Exception {
		Driver d = new Driver();
		String first = d.login();
		addNumber(d);
		addNumber(d);
		d.start(MyPhoneActivity.class);
		d.until(() -> rows(d, "phoneList") == 3, 5000);
		// Three numbers hide the add row, in line with the server's limit of three.
		assertEquals(View.GONE, d.find("item_add").getVisibility());
		// Row 0 is the own number, which starts closed, so its detail offers to open the service.
		d.item("phoneList", 0);
		assertTrue(d.screen(), d.screen().contains("开通此号码的服务") && d.screen().contains(first));
		// close_server toggles the state: this tap opens the number, so 未开通 leaves the list, and
		// the second tap closes it again.
		d.tap("close_server");
		d.until(() -> d.top() instanceof MyPhoneActivity && !d.screen().contains("未开通"), 5000);
		assertEquals(1, onServer(d, first).getIsOpen());
		d.item("phoneList", 0).tap("close_server");
		d.until(() -> d.top() instanceof MyPhoneActivity && d.screen().contains("未开通"), 5000);
		assertEquals(0, onServer(d, first).getIsOpen());
	}

	/** A change refused (the number went from the account meanwhile) is told, and its retry asks for it again. */
	@Test
	public void refusedChangeIsToldAndRetried() throws Exception {
		Driver d = new Driver();
		d.login();
		String second = addNumber(d);
		d.start(MyPhoneNoticeActivity.class);
		d.until(() -> rows(d, "phoneList") == 2, 5000);
		// Removing the number on the server while the screen still lists it makes the next switch
		// tap fail with 号码不存在.
		ac(d).deletePhoneByID(onServer(d, second).getId());
		d.tap("item_switch#1"); // close it
		d.until(() -> d.toasts().contains("号码不存在"), 5000);
		// The re-added number is open, so the same switch tap now closes it and the server records
		// 0.
		addNumber(d, second);
		d.tap("item_switch#1");
		d.until(() -> d.toasts().contains("设置成功"), 5000);
		assertEquals(0, onServer(d, second).getIsOpen());

		d.start(MyPhoneActivity.class);
		d.until(() -> rows(d, "phoneList") == 2, 5000);
		d.item("phoneList", 1); // closed: the button opens it
		// The same refusal is checked from the detail screen, counting only toasts shown after the
		// tap.
		ac(d).deletePhoneByID(onServer(d, second).getId());
		int told = d.toasts().size();
		d.tap("close_server");
		d.until(() -> d.toasts().subList(told, d.toasts().size()).contains("号码不存在"), 5000);
		addNumber(d, second); // listed again, open
		// The server ends with the number open.
		d.tap("close_server");
		d.until(() -> d.top() instanceof MyPhoneActivity, 5000);
		assertEquals(1, onServer(d, second).getIsOpen());
	}

	@Test
	public void noticeSwitchTurnsServiceOnAndOff() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		d.start(MyPhoneNoticeActivity.class);
		d.until(() -> rows(d, "phoneList") == 1, 5000);
		// Two rounds: the first tap opens the own number (IsOpen 1, on image) and the second
		// closes it (0, off image).
		for (int open = 1; open >= 0; open--) {
			// The list gets a new adapter after each change, so waiting for an adapter other than
			// this one marks that the refreshed list is shown.
			Object before = ((ListView) d.find("phoneList")).getAdapter();
			d.tap("item_switch");
			d.until(() -> ((ListView) d.find("phoneList")).getAdapter() != before, 5000);
			assertEquals(open, onServer(d, phone).getIsOpen());
			assertEquals(open == 1 ? R.drawable.switch_on_button : R.drawable.switch_off_button, image(d.find("item_switch")));
		}
	}

	@Test
	public void forwardingSwitchesDialCarrierCodes() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		AppContext ac = ac(d);
		MainPageActivity main = d.start(MainPageActivity.class);
		d.until(() -> main.getPis() != null, 5000);
		d.tap("h_top_right_button");
		// The expected codes depend on the carrier of the login number: DX uses its own code form,
		// and LT puts an extra '*' before the '#' in the no-reply code.
		int carrier = ToCall.getProvider(phone);
		boolean dx = carrier == ToCall.PROVIDER_DX;
		String[] ids = { "switch_unable", "switch_busy", "switch_noreply" };
		String[] on = dx ? new String[] { "*92005550100166", "*90005550100164", "*92005550100165" }
				: new String[] { "**62*05550100166%23", "**67*05550100164%23",
						carrier == ToCall.PROVIDER_LT ? "**61*05550100165*%23" : "**61*05550100165%23" };
		String[] names = { "AA开启来电提醒AA", "AA开启忙时来电提醒AA", "AA开启无应答来电提醒AA" };
		// The test reads this insert list again after each tap to find the contact rows that tap
		// wrote.
		List<InsertStatement> inserts = shadowOf(d.app.getContentResolver()).getInsertStatements();
		for (int k = 0; k < 3; k++) {
			d.tap(ids[k]);
			// Each switch turned on starts one outside ACTION_CALL intent, in tap order, with '#'
			// encoded as %23.
			assertEquals(Intent.ACTION_CALL, d.outside.get(k).getAction());
			assertEquals("tel:" + on[k], d.outside.get(k).getDataString());
			assertEquals(R.drawable.switch_on_button, image(d.find(ids[k] + "_1")));
			// Each switch turned on also writes a contact; the last two inserts carry its display
			// name and its number with %23 turned back into '#'.
			ContentValues name = inserts.get(inserts.size() - 2).getContentValues();
			ContentValues number = inserts.get(inserts.size() - 1).getContentValues();
			assertEquals(names[k], name.getAsString(StructuredName.DISPLAY_NAME));
			assertEquals(on[k].replace("%23", "#"), number.getAsString(Phone.NUMBER));
		}
		PhoneInfoEntity saved = ac.getPhonesInfo(phone);
		// All three flags are saved in the local phone info, read back as "111".
		assertEquals("111", "" + saved.getUnable() + saved.getBusy() + saved.getNoreply());
		int n = inserts.size();
		// Turning busy off dials the cancel code, clears the flag, shows the off image and inserts
		// no contact.
		d.tap("switch_busy");
		assertEquals("tel:" + (dx ? "*900" : "%23%2367%23"), d.outside.get(3).getDataString());
		assertEquals(0, ac.getPhonesInfo(phone).getBusy());
		assertEquals(R.drawable.switch_off_button, image(d.find("switch_busy_1")));
		assertEquals(n, shadowOf(d.app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void mineNumbersGroup() throws Exception {
		Driver d = new Driver();
		String first = d.login();
		String second = addNumber(d);
		MainPageActivity main = d.start(MainPageActivity.class);
		d.until(() -> main.getPis() != null, 5000);
		// Mine item 1 opens the numbers group; its first row shows the own number in
		// item_mine_phones_phone.
		d.tap("h_top_left_button").item("mine_list", 1);
		assertEquals(first, ((TextView) d.find("item_mine_phones_phone")).getText().toString());
		// Clicking row 3 selects the second number, and clicking row 4 opens OpenPhoneActivity.
		row(d, "mine_list", 3).performClick();
		assertEquals(second, ((TextView) d.find("item_mine_phones_phone")).getText().toString());
		row(d, "mine_list", 4).performClick();
		d.settle();
		assertTrue(d.top() instanceof OpenPhoneActivity);
		d.back();
		// a tap on a number while its group's header is scrolled away
		((ListView) d.find("mine_list")).setSelection(2);
		// Pumping lets the scroll take effect before the click.
		d.pump(50);
		row(d, "mine_list", 2).performClick();
		((ListView) d.find("mine_list")).setSelection(0);
		d.pump(50);
		// The click made while the group header was scrolled away still selected the first number.
		assertEquals(first, ((TextView) d.find("item_mine_phones_phone")).getText().toString());
		row(d, "mine_list", 3).performClick();
		// A long press on row 2 asks to delete the first number, while the shown selection stays
		// on the second.
		press(d, row(d, "mine_list", 2));
		assertTrue(d.screen(), d.screen().contains("你要删除号码" + first + "吗？"));
		assertEquals(second, ((TextView) d.find("item_mine_phones_phone")).getText().toString());
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		d.until(() -> "号码已删除".equals(d.toast()), 5000);
		// After the delete the server keeps one number, the list has 11 rows and the second number
		// stays shown.
		assertEquals(1, ApiClient.getInfos(ac(d)).size());
		assertEquals(11, rows(d, "mine_list"));
		assertEquals(second, ((TextView) d.find("item_mine_phones_phone")).getText().toString());
		// A long click on the row now at position 2 opens no new dialog: the latest dialog is
		// still the one shown before.
		Dialog shown = ShadowDialog.getLatestDialog();
		row(d, "mine_list", 2).performLongClick();
		d.settle();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void mineVoiceMail() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		MainPageActivity main = d.start(MainPageActivity.class);
		d.until(() -> main.getPis() != null, 5000);
		// Mine item 5 opens the voice-mail group; clicking its row at position 6 shows a dialog
		// with the price, and confirming it turns on leave-word for the unable case.
		d.tap("h_top_left_button").item("mine_list", 5);
		row(d, "mine_list", 6).performClick();
		d.settle();
		assertTrue(d.screen(), d.screen().contains("0.7元/分"));
		assertEquals(0, onServer(d, phone).getIsLeaveWord_unable());
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		d.until(() -> "设置成功".equals(d.toast()), 5000);
		assertEquals(1, onServer(d, phone).getIsLeaveWord_unable());
		assertEquals(R.drawable.switch_on_button, image(row(d, "mine_list", 6).findViewById(R.id.item_switch)));
		int toasts = d.toasts().size();
		// A second click turns it off without any dialog being confirmed, so the wait counts only
		// toasts shown after it.
		row(d, "mine_list", 6).performClick();
		d.until(() -> d.toasts().size() > toasts && "设置成功".equals(d.toast()), 5000);
		assertEquals(0, onServer(d, phone).getIsLeaveWord_unable());
	}
}
