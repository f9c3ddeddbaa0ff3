/*
 * Robolectric tests that drive the account screens through Driver against a server on this
 * machine. They cover login and automatic relogin, logout clearing, password change, email
 * binding, profile edits, notification and reminder settings, feedback and the WeChat entry. Each
 * test builds its own Driver and checks results both in AppContext and on the server through
 * loginVerify; finish runs after each test.
 */
package com.rentavel.app;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentavel.app.bean.User;
import com.rentavel.app.message.LDTXPushService;
import com.rentavel.app.message.SocketManager;
import com.rentavel.app.ui.*;
import com.rentavel.app.widget.UserDefineEditText;
import com.rentavel.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@After
	public void finish() {
		Driver.finish();
	}

	private static User server(Driver d, String phone, String pwd) throws AppException {
		// Logs in directly through AppContext so a test can read what the server stored.
		return ((AppContext) d.app).loginVerify(phone, pwd, false);
	}

	@Test
	public void mainPageLogsInAgainWithStoredCredentials() {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		d.login();
		String token = ac.getLoginInfo().getAccess_token();
		ReflectionHelpers.setField(ac, "login", false); // a new process: the login is only stored
		d.start(MainPageActivity.class);
		TextView title = d.top().findViewById(R.id.h_top_name);
		d.until(() -> ac.isLogin() && "微信登录".equals(title.getText().toString()), 5000);
		// A different access token shows that a fresh login took place.
		assertNotEquals(token, ac.getLoginInfo().getAccess_token());
	}

	@Test
	public void refusedTokenLogsInAgainByItself() throws Exception {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		d.login();
		// A token the server refuses, to make the first submit trigger the relogin.
		ac.setProperty("user.accessToken", "stale");
		d.start(AdviceActivity.class);
		d.type("Content", "很好用的应用").tap("feedback_submit");
		d.until(() -> d.toasts().contains("验证成功，请重新请求"), 5000);
		assertNotEquals("stale", ac.getLoginInfo().getAccess_token());
		// The retry after relogin goes through and closes the screen.
		d.tap("feedback_submit");
		d.until(() -> d.top() == null, 5000);
		assertEquals("提交成功", d.toast());
	}

	@Test
	public void loginActivityGetsCodeAndLogsIn() throws Exception {
		Driver d = new Driver();
		String phone = Driver.newNumber();
		d.start(LoginActivity.class);
		d.type("user", phone).tap("getCode");
		d.until(() -> "获取验证码成功，请等待".equals(d.toast()), 5000);
		d.type("pass", d.code(phone)).tap("go_login");
		d.until(() -> d.top() instanceof MainPageActivity, 5000);
		assertNull(d.top(LoginActivity.class));
		assertEquals(phone, ((AppContext) d.app).getLoginInfo().getAccount());
		// it also starts the push service, which opens its channel on this machine
		assertEquals("127.0.0.1", SocketManager.DEST_IP);
		// The service's SocketManager is read by reflection from Driver's service map.
		SocketManager sm = ReflectionHelpers.getField(d.services.get(LDTXPushService.class.getName()), "mSocketManager");
		d.until(sm::isConnect, 5000);
		// and sends the account there: the host is this machine and the local port is its port, so the socket hears it
		DatagramSocket socket = ReflectionHelpers.getField(sm, "socket");
		// A 5 s timeout makes receive fail instead of hanging when nothing arrives.
		socket.setSoTimeout(5000);
		java.net.DatagramPacket p = new java.net.DatagramPacket(new byte[64], 64);
		try {
			socket.receive(p);
		} finally {
			socket.close();
		}
		// The datagram carries exactly the phone number.
		assertEquals(phone, new String(p.getData(), 0, p.getLength()));
	}

	@Test
	public void logoutClearsLoginCachesAndMissedCalls() {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		String phone = d.login();
		ac.setProperty("openTimes", "1");
		// Records a forwarded call so a missed call is cached before logout.
		Driver.forwardCall(phone, "13900000001", 3, null);
		try {
			ac.getMyPhones();
			ac.getMyUnReadMissPhone();
		} catch (AppException e) {
			throw new AssertionError(e);
		}
		// One cached entry before logout, so the checks after it show the clearing.
		assertEquals(1, ac.getCacheList(null, 1, 10).size());
		d.start(MyInfoActivity.class);
		d.tap("item_exit");
		d.until(() -> d.top() instanceof MainActivity, 5000);
		d.until(() -> d.screen().contains("pass [edit]"), 5000);
		assertEquals("", ac.getLoginInfo().getAccount());
		assertFalse(ac.isLogin());
		// After logout the phone list file holds "0" and the missed call table is empty for this
		// account.
		assertEquals("0", com.rentavel.app.util.FileUtils.read(ac, "myPhoneList"));
		assertEquals(0, new com.rentavel.app.sqlite.MissPhoneDB(ac).getListByPage(phone, 1, 10).size());
	}

	@Test
	public void changePassword() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		d.start(MyInfoActivity.class);
		// Validation is checked in order: missing old password, new one under 6, mismatch, then a
		// wrong old password rejected by the server.
		d.tap("item_setpsd").tap("go_submit");
		assertEquals("输入旧密码", d.toast());
		d.type("oldPsd", "wrong").type("newPsd1", "12345").tap("go_submit");
		assertEquals("新密码需不少于6位", d.toast());
		d.type("newPsd1", "123456").type("newPsd2", "123457").tap("go_submit");
		assertEquals("两次密码输入不一致", d.toast());
		d.type("newPsd2", "123456").tap("go_submit");
		d.until(() -> "原密码错误".equals(d.toast()), 5000);
		d.type("oldPsd", ((AppContext) d.app).getLoginInfo().getPassword()).tap("go_submit");
		d.until(() -> d.top() instanceof MainActivity, 5000);
		assertEquals("修改密码成功，请重新登录", d.toasts().get(d.toasts().size() - 1));
		// Only MainActivity is left on the stack, and the stored account is cleared.
		assertEquals(1, d.stack.size());
		assertEquals("", ((AppContext) d.app).getLoginInfo().getAccount());
		// The server accepts the new password.
		assertTrue(server(d, phone, "123456").getValidate().OK());
	}

	@Test
	public void bindEmail() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		String email = "u" + phone + "@mail.example";
		d.start(EmailActivity.class);
		d.type("myEmail", "bad@").tap("getCode");
		// A malformed address is refused before any code is asked for.
		assertEquals("请输入正确的邮箱格式", d.toast());
		d.type("myEmail", email).tap("go_open");
		assertEquals("请输入验证码", d.toast());
		d.tap("getCode");
		d.until(() -> "获取验证码成功，请前往邮箱查询后输入".equals(d.toast()), 5000);
		d.type("myCode", d.code(email)).tap("go_open");
		d.until(() -> d.top() == null, 5000);
		assertEquals("更新成功", d.toast());
		User u = ((AppContext) d.app).getLoginInfo();
		assertEquals(email, u.getEmail());
		// Remind type 2 is set both locally and on the server.
		assertEquals(2, u.getRemindType());
		u = server(d, phone, u.getPassword());
		assertEquals(email, u.getEmail());
		assertEquals(2, u.getRemindType());
	}

	@Test
	public void bindEmailTellsAnUpdateThatFails() throws Exception {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		String email = "f" + d.login() + "@mail.example";
		d.start(EmailActivity.class);
		d.type("myEmail", email).tap("getCode");
		d.type("myCode", d.code(email));
		d.quiet();
		d.find("go_open").performClick();
		// the code is accepted; then the server is gone for the update that follows
		while (Driver.workersRunning())
			Thread.sleep(20);
		// The server stops only after the workers are idle, so only the update that follows the
		// accepted code meets it.
		Driver.stopServer();
		d.until(() -> d.toasts().contains("网络连接失败，请检查网络设置"), 8000);
		assertTrue(d.toasts().contains("验证成功，正更新到会员"));
		assertTrue(d.top() instanceof EmailActivity);
		// The failed update leaves the stored email empty and the screen open.
		assertEquals("", ac.getLoginInfo().getEmail());
	}

	@Test
	public void editProfileFromItsRows() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		MembershipJobsTest.mainPage(d);
		// Opens the first row of mine_list, then edits each profile field in turn.
		d.tap("h_top_left_button").item("mine_list", 0);
		d.tap("item_myname");
		((UserDefineEditText) d.find("useEdit")).setEditText("小明");
		d.back().tap("item_myname");
		assertEquals("小明", ((UserDefineEditText) d.find("useEdit")).getText());
		((UserDefineEditText) d.find("useEdit")).setEditText(""); // an empty name leaves the name
		d.tap("h_top_left_button").tap("item_mycity");
		((UserDefineEditText) d.find("useEdit")).setEditText("北京");
		d.back().tap("item_mysex").tap("my_info_woman").tap("my_info_sex_bg");
		d.tap("item_myemail");
		assertTrue(d.top() instanceof EmailActivity);
		File jpeg = File.createTempFile("face", ".jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		d.back().tap("item_myphoto").result(jpeg);
		d.until(() -> d.toasts().contains("上传成功"), 5000);
		String s = d.screen();
		// The profile screen dump shows the quoted name, city and sex.
		assertTrue(s, s.contains("\"小明\"") && s.contains("\"北京\"") && s.contains("\"女\""));
		d.back();
		d.until(() -> d.top() instanceof MineActivity, 5000);
		d.back();
		d.until(() -> "小明".equals(((TextView) d.find("h_top_name")).getText().toString()), 5000);
		User u = server(d, phone, ((AppContext) d.app).getLoginInfo().getPassword());
		assertEquals("小明", u.getName());
		assertEquals("北京", u.getAddress());
		// Picking my_info_woman stores sex 2.
		assertEquals(2, u.getSex());
		// The uploaded bytes are exactly what the server serves at the user's head image path.
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), new URL("http://127.0.0.1" + u.getHeadImg()).openStream().readAllBytes());
	}

	@Test
	public void notificationSettings() throws Exception {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		String phone = d.login();
		MembershipJobsTest.mainPage(d);
		d.tap("h_top_left_button").item("mine_list", 4);
		// Three taps turn off notice, sound and vibration.
		d.tap("accept_new_l").tap("accept_sound_l").tap("accept_v_l");
		assertFalse(ac.isAppNotice() || ac.isAppSound() || ac.isAppVibration());
		d.tap("accept_email_l");
		// The email switch first needs an email and opens EmailActivity.
		assertEquals("请先设置邮箱", d.toast());
		assertTrue(d.top() instanceof EmailActivity);
		d.back();
		User u = ac.getLoginInfo();
		u.setEmail("a@b.cn");
		ac.saveLoginInfo(u);
		d.tap("accept_email_l");
		d.until(() -> "更新成功".equals(d.toast()), 5000);
		assertEquals(2, ac.getLoginInfo().getRemindType());
		assertEquals(2, server(d, phone, u.getPassword()).getRemindType());
		d.back().item("mine_list", 4);
		for (String id : new String[] { "accept_new", "accept_sound", "accept_v", "accept_email" })
			assertEquals(id, id.equals("accept_email"), d.find(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void messageThenWechatRemindersKeepBoth() throws Exception {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		d.login();
		User u = ac.getLoginInfo();
		u.setType(2);
		u.setOpenID("wx-open-id");
		ac.saveLoginInfo(u);
		MembershipJobsTest.mainPage(d);
		d.tap("h_top_left_button").item("mine_list", 2);
		// both switches turned on before the first one's answer comes back
		d.find("item_message").performClick();
		d.find("item_weixin").performClick();
		d.until(() -> d.toasts().stream().filter("设置成功"::equals).count() == 2, 5000);
		// Both bits are present together, 4 | 8 | 1 = 13, so the second answer did not overwrite
		// the first.
		assertEquals(4 | 8 | 1, ac.getLoginInfo().getRemindType());
	}

	@Test
	public void advice() throws Exception {
		Driver d = new Driver();
		String phone = d.login();
		d.start(AdviceActivity.class);
		d.type("Content", "1234").tap("feedback_submit");
		assertEquals("请输入建议内容不少于5个字", d.toast());
		d.type("Content", "很好用的应用").tap("feedback_submit");
		d.until(() -> d.top() == null, 5000);
		assertEquals("提交成功", d.toast());
		// The server log holds the feedback line with the account and the text.
		assertTrue(new String(Files.readAllBytes(Driver.SERVER_LOG.toPath()), "UTF-8")
				.contains("FEEDBACK " + phone + " 来自" + phone + "的建议: 很好用的应用"));
	}

	@Test
	public void wechat() {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		d.login();
		d.start(MyInfoActivity.class);
		d.tap("weixin_login");
		// Tapping weixin_login leaves d.outside empty and the screen in place.
		assertTrue(d.outside.isEmpty());
		assertTrue(d.top() instanceof MyInfoActivity);
		// An error code of -2 returns to MyInfoActivity.
		d.start(WXEntryActivity.class, new Intent(d.app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERRCODE, -2));
		assertTrue(d.top() instanceof MyInfoActivity);
		d.start(WXEntryActivity.class, new Intent(d.app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERRCODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "c"));
		d.until(() -> d.top() instanceof MyInfoActivity, 5000);
		// Even with code "c" the stored openID stays empty.
		assertEquals("", ac.getLoginInfo().getOpenID());
	}
}
