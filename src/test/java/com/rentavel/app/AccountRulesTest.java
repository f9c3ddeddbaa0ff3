package com.rentavel.app;

import static org.junit.Assert.*;

import android.content.Context;

import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.MainActivity;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@After
	public void finish() {
		// Waits up to 10 seconds for app threads, then idles the main looper so late toasts or
		// activity starts run now.
		Driver.finish();
	}

	@Test
	public void userParse() throws Exception {
		AppContext ac = (AppContext) new Driver().app;
		// Null input yields a user whose validate fails with an empty description instead of an
		// exception.
		User u = User.parse(ac, null);
		assertFalse(u.getValidate().OK());
		assertEquals("", u.getValidate().getError_description());
		u = User.parse(ac, "{\"access_token\":\"t1\",\"Account\":\"13800000000\",\"membershipCard\":{\"Type\":3,\"Sex\":0,"
				+ "\"RemindType\":0,\"ID\":7,\"Account\":\"card\",\"Name\":\"n\",\"Email\":null,\"StartDate\":\"2015-01-02 03:04:05\","
				+ "\"EndDate\":\"2016-02-03 00:00:00\",\"IsNewUser\":true},\"membershipBalance\":300}");
		assertTrue(u.getValidate().OK());
		// Parsing also stores the access token in the app's properties.
		assertEquals("t1", ac.getProperty("user.accessToken"));
		assertEquals("13800000000", u.getAccount());
		assertEquals("card", u.getMembershipCardAccount());
		assertEquals(3, u.getType());
		// Sex and RemindType of 0 in the JSON read back as 1.
		assertEquals(1, u.getSex());
		assertEquals(1, u.getRemindType());
		assertEquals("", u.getEmail());
		// Dates keep only the day: "2015-01-02 03:04:05" gives "2015-01-02".
		assertEquals("2015-01-02", u.getStartDate());
		assertEquals("2016-02-03", u.getEndDate());
		assertTrue(u.isIsNewUser());
		assertEquals(300, u.getMembershipBalance());
		u = User.parse(ac, "{\"access_token\":\"null\",\"error_code\":-1}");
		assertFalse(u.getValidate().OK());
		// A refused answer leaves the stored token at "t1".
		assertEquals("t1", ac.getProperty("user.accessToken"));
		// a card that is no object stops the parse: the balance after it is not read
		u = User.parse(ac, "{\"access_token\":\"t2\",\"membershipCard\":\"x\",\"membershipBalance\":5}");
		assertTrue(u.getValidate().OK());
		assertEquals(0, u.getMembershipBalance());
	}

	@Test
	public void resultParse() throws Exception {
		// Null and empty text both give a not-OK result rather than throwing.
		assertFalse(Result.parse(null).OK());
		assertFalse(Result.parse("").OK());
		Result r = Result.parse("{\"error\":\"invalid_token\",\"error_code\":-996,\"error_description\":\"d\"}");
		assertEquals("invalid_token", r.getError());
		assertEquals(-996, r.getError_code());
		assertEquals("d", r.getError_description());
		assertFalse(r.OK());
		r = Result.parse("{\"result\":true,\"result_text\":\"ok\",\"error\":null}");
		assertTrue(r.OK());
		assertEquals("ok", r.getResult_text());
		assertEquals("", r.getError());
		r = Result.parse("{\"result\":true,\"result_text\":\"t\",\"newFilePath\":\"/Upload/Image/\",\"newFileName\":\"1.png\"}");
		// With result true, newFilePath and newFileName replace result_text: "/Upload/Image/" +
		// "1.png".
		assertEquals("/Upload/Image/1.png", r.getResult_text());
		assertEquals("t", Result.parse("{\"result_text\":\"t\",\"newFilePath\":\"/p/\"}").getResult_text());
		try {
			// A body that isn't JSON throws AppException carrying the parse-error text.
			Result.parse("<html>");
			fail();
		} catch (AppException e) {
			assertEquals("数据解析异常", e.toString());
		}
	}

	@Test
	public void appConfigKeepsOneFileAndTheFirstContext() {
		Context app = new Driver().app;
		AppConfig c = AppConfig.getAppConfig(app);
		// The first instance is kept, so a later null context still returns it.
		assertSame(c, AppConfig.getAppConfig(null));
		assertNull(c.get("a"));
		c.set("a", "1");
		Properties ps = new Properties();
		ps.setProperty("b", "2");
		c.set(ps);
		// Several keys go at once; an absent key is ignored.
		c.remove("b", "missing");
		assertEquals("1", c.get("a"));
		assertNull(c.get("b"));
		// Settings live in one file named "config" in the app's private "config" directory.
		assertTrue(new File(app.getDir("config", Context.MODE_PRIVATE), "config").isFile());
	}

	@Test
	public void loginStore() {
		AppContext ac = (AppContext) new Driver().app;
		// With nothing stored, defaults are empty strings, VIP_NO, and sex and remind type of 1.
		User u = ac.getLoginInfo();
		assertEquals("", u.getAccount());
		assertEquals("", u.getPassword());
		assertEquals(User.VIP_NO, u.getType());
		assertEquals(1, u.getSex());
		assertEquals(1, u.getRemindType());
		assertFalse(ac.isLogin());
		assertTrue(ac.isAppNotice() && ac.isAppSound() && ac.isAppVibration());
		u.setAccount("13800000000");
		u.setPassword("p");
		u.setAccess_token("t");
		u.setType(4);
		u.setSex(2);
		u.setName("名");
		u.setEmail("a@b.cn");
		u.setMembershipBalance(300);
		u.setOpenID("o");
		ac.saveLoginInfo(u);
		ac.setProperty("openTimes", "1");
		ac.setConfigVoice(false);
		assertTrue(ac.isLogin());
		u = ac.getLoginInfo();
		assertEquals("13800000000", u.getAccount());
		assertEquals("t", ApiClient.getAccessToken(ac));
		assertEquals("13800000000", ApiClient.getAccount(ac));
		assertEquals(4, ac.getVipState());
		assertEquals("名", u.getName());
		assertEquals(300, u.getMembershipBalance());
		assertEquals("o", u.getOpenID());
		// Only login fields are cleared; other properties such as openTimes and the voice setting
		// stay.
		ac.cleanLoginInfo();
		assertFalse(ac.isLogin());
		assertEquals("", ac.getLoginInfo().getAccount());
		assertEquals("", ac.getLoginInfo().getName());
		assertEquals(User.VIP_NO, ac.getVipState());
		assertEquals("1", ac.getProperty("openTimes"));
		assertFalse(ac.isAppSound());
	}

	@Test
	public void apiClientErrorPaths() throws Exception {
		Driver d = new Driver();
		AppContext ac = (AppContext) d.app;
		// A fresh number signs in with the SMS code the server logged, so "wrong" below is refused
		// by the server.
		String phone = d.login();
		// a refused login carries its reason in the validate result, and nothing is toasted
		assertEquals("帐号或密码错误", ac.loginVerify(phone, "wrong", true).getValidate().getError_description());
		d.settle();
		assertNull(d.toast());
		// an error answer: its text is toasted when ApiClient deals with it, the body is dropped
		assertNull(ApiClient.getInfoDetail(ac, Driver.newNumber()));
		d.settle();
		assertEquals("号码不存在", d.toast());
		// an answer other than 200
		try {
			ApiClient.register(ac, phone, "1");
			fail();
		} catch (AppException e) {
			// A status other than 200 becomes the cause of the thrown AppException.
			assertEquals("网络异常，错误码：404", e.getCause().toString());
		}
		assertEquals(0, ApiClient.getUnReadNumber(ac));
		Driver.forwardCall(phone, "13900000001", 2, null);
		// Each call forwarded to the number raises its unread count by one.
		assertEquals(1, ApiClient.getUnReadNumber(ac));
		// a refused token whose stored login is refused too: logged out, login page shown
		ac.setProperty("user.accessToken", "stale");
		ac.setProperty("user.password", "wrong");
		// The stale token is refused and re-login with the stored wrong password fails, so the
		// result is not OK, the account is cleared and MainActivity opens within 5 seconds.
		assertFalse(ac.FeedBack("t", "content").OK());
		d.until(() -> d.top() instanceof MainActivity, 5000);
		assertTrue(d.toast().startsWith("登录已失效"));
		assertEquals("", ac.getLoginInfo().getAccount());
		assertEquals(0, ApiClient.getUnReadNumber(ac));
	}
}
