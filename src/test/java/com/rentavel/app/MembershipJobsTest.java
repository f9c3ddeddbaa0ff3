/*
 * Checks what a signed-in non-member can do with membership and coins: choosing a recharge plan
 * and the payment screen it starts, the prompts that send members-only actions to recharge, the
 * refused open of a membership the balance cannot pay, and the coin list with a pull-down that
 * fails. server signs in again through ApiClient so assertions can compare the server's user with
 * the stored login. mainPage waits until the main page's getPis list has an entry, which later
 * steps read.
 */
package com.rentavel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.*;
import com.rentavel.app.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest {
	@After
	public void finish() {
		Driver.finish();
	}

	static User server(Driver d) throws AppException {
		AppContext ac = (AppContext) d.app;
		// Uses the account and password saved by an earlier sign-in, so callers sign in first; an
		// AppException from the request fails the test.
		return ApiClient.login(ac, ac.getLoginInfo().getAccount(), ac.getLoginInfo().getPassword(), false);
	}

	static void mainPage(Driver d) {
		d.start(MainPageActivity.class);
		d.until(() -> MainPageActivity.getInstance().getPis() != null && !MainPageActivity.getInstance().getPis().isEmpty(), 5000);
	}

	@Test
	public void rechargePaysThroughStandInUnpaid() throws Exception {
		Driver d = new Driver();
		d.login();
		d.start(ReChargeActivity.class);
		d.find("vip_12m").performClick();
		// The second pick replaces the first, so the intent carries the 3-month plan as type 3
		// with money 8. peekNextStartedActivity reads that intent and leaves it queued.
		d.find("vip_3m").performClick();
		d.find("vip_go").performClick();
		Intent pay = shadowOf(d.app).peekNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(8, pay.getIntExtra("money", 0));
		assertEquals(3, pay.getIntExtra("type", 0));
		d.settle();
		assertEquals("支付未完成", d.toast());
		// The unfinished payment leaves no activity on top, and the server still has balance 0 and
		// type 1, so nothing was granted.
		assertNull(d.top());
		User u = server(d);
		assertEquals(0, u.getMembershipBalance());
		assertEquals(1, u.getType());
	}

	@Test
	public void nonMemberActionsLeadToNoticeOrRecharge() {
		Driver d = new Driver();
		String me = d.login();
		Driver.forwardCall(me, Driver.newNumber(), 3, null); // the number is open: the membership check is next
		d.start(MyActivity.class);
		// Each row shows the members-only prompt; back closes it so that the next row is tapped on
		// MyActivity.
		for (String row : new String[] { "item_person", "ftl_phones", "ftl_email", "ftl_notice" }) {
			d.tap(row);
			assertTrue(row, d.screen().contains("该功能仅限会员使用，是否开通会员？"));
			d.back();
		}
		d.tap("ftl_notice").dialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.top() instanceof ReChargeActivity);
		d.back();
		mainPage(d);
		d.tap("h_top_left_button").item("mine_list", 2);
		d.tap("item_message");
		assertTrue(d.top() instanceof ReChargeActivity);
		d.back().tap("item_weixin");
		assertTrue(d.top() instanceof ReChargeActivity);

		// The sound page takes a "pi" extra, here the first entry that mainPage waited for.
		d.start(SoundPageActivity.class, new Intent(d.app, SoundPageActivity.class)
				.putExtra("pi", MainPageActivity.getInstance().getPis().get(0)));
		d.tap("self_add").dialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.top() instanceof ReChargeActivity);
		d.back();

		d.start(SoundManagerActivity.class);
		// The sound manager raises the members-only text by itself once loaded, so the test waits
		// for it. After back, self_add keeps the manager on top rather than opening recharge.
		d.until(() -> d.screen().contains("该功能仅限会员使用"), 5000);
		d.back().tap("self_add");
		assertTrue(d.top() instanceof SoundManagerActivity);
	}

	@Test
	public void vipOpenRefusesWhatTheBalanceDoesNotCover() throws Exception {
		Driver d = new Driver();
		d.login();
		d.start(VipOpenActivity.class);
		assertTrue(d.screen().contains("vip_mycount \"0\""));
		d.tap("vip_1m");
		// With a balance of 0 the 1-month pick is refused at once and stays unselected, so vip_go
		// asks for a type.
		assertEquals("金币不足，请充值", d.toast());
		d.tap("vip_go");
		assertEquals("请选择一个会员类型", d.toast());
		d.tap("vip_cz");
		assertTrue(d.top() instanceof ReChargeActivity);
		// the server refuses an open the balance does not cover
		AppContext ac = (AppContext) d.app;
		// Calling OpenMembership directly checks the server side too: it reports failure, and type
		// 1 stays on the server and in the stored login.
		assertFalse(ac.OpenMembership(User.VIP_1MONTH).OK());
		assertEquals(1, server(d).getType());
		assertEquals(1, ac.getLoginInfo().getType());
	}

	@Test
	public void myCoinShowsBalanceAndServerRecords() {
		Driver d = new Driver();
		d.login();
		d.start(MyCoinActivity.class);
		d.pump(1000);
		String s = d.screen();
		assertTrue(s, s.contains("current_amount \"0个\"") && s.contains("最近更新："));
		assertFalse(s, s.contains("查看更多") || d.toasts().contains("获取我的金币失败"));
		assertEquals(3, ((android.widget.ListView) d.find("coinList")).getCount()); // pull header, balance header, footer
		d.tap("coin_buy");
		assertTrue(d.top() instanceof ReChargeActivity);
		d.back().tap("coin_spread");
		assertTrue(d.top() instanceof ShareActivity);
	}

	@Test
	public void myCoinPullDownThatFailsStopsRefreshing() {
		Driver d = new Driver();
		d.login();
		d.start(MyCoinActivity.class);
		d.quiet(); // the first page is in, and no login write of a worker may race the stale token's
		((AppContext) d.app).setProperty("user.accessToken", "stale");
		android.widget.ListView list = (android.widget.ListView) d.find("coinList");
		// A down, a 600-pixel move and an up, given as obtain(downTime, eventTime, action, x, y,
		// metaState), pull the list far enough to start a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		assertTrue(d.screen(), d.screen().contains("正在刷新..."));
		d.until(() -> d.toasts().contains("获取我的金币失败"), 5000);
		assertFalse(d.screen(), d.screen().contains("正在刷新..."));
	}

	@Test
	public void myActivityLabelsAndRows() {
		Driver d = new Driver();
		String me = d.login();
		d.start(MyActivity.class);
		String s = d.screen();
		assertTrue(s, s.contains("item_person_name \"非会员\"") && s.contains("item_person_vip \"" + me + "\"")
				&& s.contains("ftl_phones_text \"非会员未开启\"") && s.contains("ftl_notice_text \"非会员未开启\""));
		d.tap("ftl_email").dialog(AlertDialog.BUTTON_POSITIVE); // no number open: the open notice
		assertTrue(d.top() instanceof OpenPhoneActivity);
		d.top().finish();
		String[][] rows = { { "btn_my_advice", "AdviceActivity" }, { "btn_my_about", "AboutActivity" },
				{ "btn_my_member_coin", "ShareActivity" }, { "btn_my_open_remind", "NewNoticeActivity" },
				{ "item_person_r", "RecommendActivity" } };
		for (String[] r : rows) {
			// settle lets the previous screen's finish run before the next row is tapped.
			d.settle();
			d.tap(r[0]);
			assertEquals(r[1], d.top().getClass().getSimpleName());
			d.top().finish();
		}
	}
}
