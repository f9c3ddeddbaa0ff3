/*
 * Drives the app's launch through a Driver under Robolectric. A first start passes the cover, the
 * guide pages and the login form. A later start left with back during the cover opens nothing once
 * the delay has passed. The @After hook ends each test through Driver.finish.
 */
package com.rentavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentavel.app.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void finish() {
		Driver.finish();
	}

	@Test
	public void firstStartShowsSplashGuideThenLogin() {
		Driver d = new Driver();
		d.start(MainActivity.class);
		assertTrue(d.screen().contains("main_cover"));
		d.pump(2100);
		assertTrue(d.screen().contains("iv_vp0"));
		for (int i = 0; i < 5; i++)
			d.swipe();
		d.tap("btn_start_app");
		String login = d.screen();
		assertTrue(login, login.contains("user [edit]") && login.contains("pass [edit]"));
		d.tap("go_login");
		assertEquals(d.app.getString(R.string.msg_login_email_null), d.toast());
	}

	@Test
	public void backDuringSplashOpensNothingAfterIt() {
		Driver d = new Driver();
		d.login();
		((AppContext) d.app).setProperty("openTimes", "1");
		d.start(MainActivity.class);
		d.back();
		d.pump(2500);
		assertNull(d.top());
	}
}
