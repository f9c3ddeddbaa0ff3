/*
 * Signs in from the login page that a later launch reaches after its cover delay. A refused
 * password shows its reason and the code button, and the code for that number then signs in to the
 * main page. A stopped server yields the network error toast instead. loginPage sets openTimes and
 * pumps past the cover before any typing.
 */
package com.rentavel.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.rentavel.app.ui.MainActivity;
import com.rentavel.app.ui.MainPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@After
	public void finish() {
		Driver.finish();
	}

	private Driver loginPage() {
		Driver d = new Driver();
		((AppContext) d.app).setProperty("openTimes", "1");
		d.start(MainActivity.class);
		d.pump(2100);
		return d;
	}

	@Test
	public void refusedThenCodeThenMainPage() {
		Driver d = loginPage();
		String phone = Driver.newNumber();
		d.type("user", phone).type("pass", "000000").tap("go_login");
		// The refusal is seen when the code button turns visible, within 5000 ms.
		d.until(() -> d.find("getCode").getVisibility() == View.VISIBLE, 5000);
		assertEquals("[帐号或密码错误]", d.toasts().toString()); // the reason once, no empty toast
		d.tap("getCode");
		d.type("pass", d.code(phone)).tap("go_login");
		d.until(() -> d.top() instanceof MainPageActivity, 5000);
		d.until(() -> "微信登录".equals(((TextView) d.find("h_top_name")).getText().toString()), 5000);
		assertEquals(View.VISIBLE, d.find("l1").getVisibility());
		// The stored login keeps the typed number as its account.
		assertEquals(phone, ((AppContext) d.app).getLoginInfo().getAccount());
	}

	@Test
	public void serverDownShowsNetworkError() throws Exception {
		Driver d = loginPage();
		Driver.stopServer();
		d.type("user", Driver.newNumber()).type("pass", "000000").tap("go_login");
		d.until(() -> "网络异常，请稍后再试".equals(d.toast()), 8000);
	}
}
