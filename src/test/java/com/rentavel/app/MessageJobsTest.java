/*
 * Covers the messages tab inside the main page: which missed calls and guide entries it lists and
 * in what order, paging and refused fetches, deleting, playing voice messages, calling or texting
 * back, the detail screen and the ad header. The helpers reach the tab as activity "A" of the main
 * page's LocalActivityManager and read the list inside its PullToRefreshListView. They name each
 * MissPhoneEntity by caller, or by name when its ID is 0. open signs in, forwards calls to the
 * account's number through Driver, starts the main page and waits for the first caller or a
 * dialog.
 */
package com.rentavel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentavel.app.bean.ADInfo;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.ui.AboutActivity;
import com.rentavel.app.ui.CallAndMsgActivity;
import com.rentavel.app.ui.MainPageActivity;
import com.rentavel.app.ui.MessageActivity;
import com.rentavel.app.ui.MessageDetailActivity;
import com.rentavel.app.ui.OpenPhoneActivity;
import com.rentavel.app.ui.RecommendActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	@After
	public void finish() {
		Driver.finish();
	}

	/**
	 * JUnit creates a new instance for each test, so every test starts with its own Driver.
	 */
	final Driver d = new Driver();

	static MessageActivity tab(Driver d) {
		// mManager is a private field of the main page, read by reflection; the messages tab is
		// registered there under the id "A".
		return (MessageActivity) ((android.app.LocalActivityManager) ReflectionHelpers.getField(d.top(MainPageActivity.class), "mManager")).getActivity("A");
	}

	static ListView list(Driver d) {
		return ((PullToRefreshListView) tab(d).findViewById(R.id.messageList)).getRefreshableView();
	}

	/** Row n of the message list (the pull header and the ad header are rows 0 and 1). */
	static View row(Driver d, int n) {
		ListView lv = list(d);
		// A row on screen is found among the children, offset by the first visible position. An
		// off-screen row is built by the adapter with no view to reuse.
		View v = lv.getChildAt(n - lv.getFirstVisiblePosition());
		return v != null ? v : lv.getAdapter().getView(n, null, lv);
	}

	/** The entries listed: the caller of a message, the name of a guide entry. */
	static List<String> rows(Driver d) {
		List<String> r = new ArrayList<>();
		ListView lv = list(d);
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof MissPhoneEntity) {
				MissPhoneEntity e = (MissPhoneEntity) lv.getItemAtPosition(i);
				// Guide entries have ID 0 and are named by getName; all other entries are named by
				// their caller.
				r.add(e.getID() == 0 ? e.getName() : e.getCaller());
			}
		return r;
	}

	static final String VOICE = "语音应答，电话秘书台", GUIDE = "新用户使用引导";

	/** Signs in, makes these missed calls to the account's number, opens the main page. */
	static String open(Driver d, String... callers) {
		String me = d.login();
		for (String c : callers)
			Driver.forwardCall(me, c, 3, null);
		d.start(MainPageActivity.class);
		// With no callers there is no row to wait for, so the wait ends at the first dialog, which
		// those tests then dismiss.
		d.until(() -> callers.length > 0 ? rows(d).contains(callers[0]) : ShadowDialog.getLatestDialog() != null, 8000);
		d.pump(300);
		return me;
	}

	@Test
	public void messagesTabWithoutOpenNumberShowsStoredEntriesAndTheOpenNoticeOnce() {
		String me = d.login();
		MissPhoneEntity old = new MissPhoneEntity();
		old.setID(7);
		old.setCaller("13912345678");
		old.setCalled(me);
		old.setCallTime("2015-01-01 10:00:00");
		// Saved straight into MissPhoneDB for this account, with no number open, the entry is
		// still listed ahead of the voice entry.
		new MissPhoneDB(d.app).save(old, me);
		d.start(MainPageActivity.class);
		d.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		assertTrue(d.screen(), d.screen().contains("开通提醒") && d.screen().contains("去开通"));
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("13912345678", VOICE), rows(d));
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Tapping r2 then r1 shows no new dialog, so the open notice came only once, and it leaves
		// the rows unchanged.
		d.tap("r2").tap("r1").pump(500);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(Arrays.asList("13912345678", VOICE), rows(d));
	}

	@Test
	public void messagesTabWithOpenNumberListsUnreadOnTopAndPages() {
		String[] c = new String[12];
		for (int i = 0; i < c.length; i++)
			c[i] = Driver.newNumber();
		open(d, c);
		List<String> newest = new ArrayList<>();
		// Callers forwarded last come first, so the expected order is the reverse of c.
		for (int i = c.length - 1; i >= 0; i--)
			newest.add(c[i]);
		// nothing read yet: the server's list is empty (guide entries), the unread go on top, in red
		List<String> first = new ArrayList<>(newest);
		first.addAll(Arrays.asList(VOICE, GUIDE));
		assertEquals(first, rows(d));
		// Row 2 is the first message below the two headers; its time is red while it is unread.
		assertEquals(d.app.getResources().getColor(R.color.red), ((TextView) row(d, 2).findViewById(R.id.item_time)).getCurrentTextColor());
		assertEquals(View.VISIBLE, d.find("notice_tip").getVisibility());
		MessageActivity ma = tab(d);
		PullToRefreshListView ptr = (PullToRefreshListView) ma.findViewById(R.id.messageList);
		// The listener is called directly. The pull-down replaces the list with the server's first
		// page of 10, dropping the guide entries, and hides notice_tip.
		ma.onPullDownToRefresh(ptr);
		d.until(() -> rows(d).size() == 10, 5000);
		d.pump(300);
		assertEquals(newest.subList(0, 10), rows(d));
		assertEquals(View.INVISIBLE, d.find("notice_tip").getVisibility());
		// a refused pull-up keeps its page for the next one
		d.quiet();
		((AppContext) d.app).setProperty("user.accessToken", "stale");
		ma.onPullUpToRefresh(ptr);
		d.until(() -> d.toasts().contains("验证成功，请重新请求"), 5000);
		d.quiet();
		// The retry asks for the same page again, so the remaining 2 callers follow the first 10
		// and the voice entry closes the list.
		ma.onPullUpToRefresh(ptr);
		d.until(() -> rows(d).size() > 10, 5000);
		List<String> all = new ArrayList<>(newest);
		all.add(VOICE);
		assertEquals(all, rows(d));
		// past the end: the guide entry is not added again
		ma.onPullUpToRefresh(ptr);
		d.quiet();
		assertEquals(all, rows(d));
	}

	@Test
	public void unreadFetchThatKeepsFailingIsNotRepeated() throws Exception {
		open(d, Driver.newNumber());
		d.quiet();
		tab(d).onPullDownToRefresh(null);
		for (int i = 0; i < 6; i++) {
			// Fetches run on worker threads, so each round sleeps until Driver reports none
			// running, then idles the main looper to deliver their results.
			while (Driver.workersRunning())
				Thread.sleep(20);
			// each time the full list is in, the unread fetch that follows it is refused
			if (i % 2 == 0)
				((AppContext) d.app).setProperty("user.accessToken", "stale");
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Three refusals still give the failure toast exactly once.
		assertEquals(1, d.toasts().stream().filter("无法获取未读漏电列表"::equals).count());
	}

	@Test
	public void messageDetailSaysWhenItsListCannotBeFetched() throws Exception {
		d.login();
		// The server is stopped before the detail screen opens, so its list request fails.
		Driver.stopServer();
		MissPhoneEntity e = new MissPhoneEntity();
		e.setCaller("13912345678");
		e.setName("张三");
		d.start(MessageDetailActivity.class, new Intent(d.app, MessageDetailActivity.class).putExtra("MissPhoneEntity", e));
		d.until(() -> d.toasts().contains("获取详单失败"), 8000);
	}

	@Test
	public void guideEntriesOpenTheVoiceTabTheUsageGuideAndTheOpenNotice() {
		open(d);
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(VOICE, GUIDE), rows(d));
		// Row 3 is the usage guide entry after the voice entry at row 2; it opens AboutActivity
		// with the guide title and notes.
		row(d, 3).performClick();
		d.settle();
		assertTrue(d.top() instanceof AboutActivity);
		assertEquals("使用引导", ((TextView) d.find("h_top_name")).getText().toString());
		assertTrue(((TextView) d.find("notice_content")).getText().toString().startsWith("注意事项\n来电提醒全天24小时为您服务"));
		d.back();
		// The voice entry switches the main page's view pager to page 1.
		row(d, 2).performClick();
		d.settle();
		assertEquals(1, ((ViewPager) d.find("viewpager")).getCurrentItem());
		// the welcome entry goes only into an empty list: a pull-down whose fetch is refused leaves one
		d.quiet(); // no login write of a worker may race the stale token's
		((AppContext) d.app).setProperty("user.accessToken", "stale");
		PullToRefreshListView ptr = (PullToRefreshListView) tab(d).findViewById(R.id.messageList);
		ptr.setRefreshing(false); // as a pull does, then its listener
		tab(d).onPullDownToRefresh(ptr);
		d.until(() -> d.toasts().contains("无法获取漏电列表"), 5000);
		// The refused fetch must still end the refreshing state that setRefreshing started.
		assertFalse(ptr.isRefreshing());
		d.tap("r1");
		// The list is left with the welcome entry alone. Its click brings the open notice, whose
		// positive button opens OpenPhoneActivity.
		assertEquals(Arrays.asList("欢迎使用来电提醒"), rows(d));
		row(d, 2).performClick();
		d.settle();
		assertTrue(d.screen().contains("开通提醒"));
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.top() instanceof OpenPhoneActivity);
	}

	@Test
	public void deleteMessageOnLongPress() throws Exception {
		String a = Driver.newNumber(), b = Driver.newNumber();
		String me = open(d, a, b);
		assertEquals(Arrays.asList(b, a, VOICE, GUIDE), rows(d));
		// A press on this row keeps the main page on top and asks about deletion.
		PhoneJobsTest.press(d, d.find("item_person#2"));
		assertTrue(d.top() instanceof MainPageActivity);
		assertTrue(d.screen().contains("你要删除这条记录吗？"));
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		// Deleting b removes it from the list, from MissPhoneDB and from getOnePhoneDetail, while
		// a keeps its one stored call.
		d.until(() -> !rows(d).contains(b), 5000);
		assertEquals(Arrays.asList(a, VOICE, GUIDE), rows(d));
		List<MissPhoneEntity> stored = new MissPhoneDB(d.app).getListByPage(me, 1, 10);
		assertEquals(1, stored.size());
		assertEquals(a, stored.get(0).getCaller());
		assertTrue(((AppContext) d.app).getOnePhoneDetail(b, 1, 10).isEmpty());
		assertEquals(1, ((AppContext) d.app).getOnePhoneDetail(a, 1, 10).size());
	}

	@Test
	public void playVoiceMessageDownloadsOnceThenPlaysTheSavedFile() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer the app creates is recorded, so plays can be counted.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		byte[] voice = new byte[5000];
		Arrays.fill(voice, (byte) 7);
		String me = d.login();
		Driver.forwardCall(me, "13911112222", 2, voice);
		d.start(MainPageActivity.class);
		d.until(() -> rows(d).contains("13911112222"), 8000);
		d.pump(300);
		MissPhoneEntity e = (MissPhoneEntity) list(d).getItemAtPosition(2);
		// The saved file is the save folder plus the entry's file name; deleting it first forces a
		// download.
		File saved = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH + e.getLeaveWordFile());
		saved.delete();
		// The shadow player gets a 300 ms duration and no preparation delay for that path, so it
		// can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		row(d, 2).findViewById(R.id.item_play).performClick();
		assertEquals("正在加载音频", d.toast());
		d.until(() -> players.size() == 1, 5000);
		assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
		assertTrue(players.get(0).isPlaying());
		// Overwriting the file and playing again shows the saved file is reused: it keeps the 3
		// bytes, not the voice.
		Files.write(saved.toPath(), new byte[] { 1, 2, 3 });
		d.pump(500);
		row(d, 2).findViewById(R.id.item_play).performClick();
		d.until(() -> players.size() == 2, 5000);
		assertTrue(players.get(1).isPlaying());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void voiceMessageWhoseNameLeavesTheSaveFolderIsNotFetched() {
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		String me = d.login();
		MissPhoneEntity bad = new MissPhoneEntity();
		bad.setID(8);
		bad.setCaller("13912345678");
		bad.setLeaveWordPath("Upload/LeaveWord/");
		// The name ".." points above the save folder, so play shows only the loading toast and
		// creates no player.
		bad.setLeaveWordFile("..");
		new MissPhoneDB(d.app).save(bad, me);
		d.start(MainPageActivity.class);
		d.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		row(d, 2).findViewById(R.id.item_play).performClick();
		d.pump(1000);
		assertEquals(Arrays.asList("正在加载音频"), d.toasts());
		assertTrue(players.isEmpty());
	}

	@Test
	public void callOrTextBackTheCaller() {
		String c = Driver.newNumber();
		open(d, c);
		row(d, 2).performClick();
		d.settle();
		assertTrue(d.top() instanceof CallAndMsgActivity);
		assertEquals(View.GONE, d.find("cam_info_bg").getVisibility());
		d.tap("cam_call");
		// d.outside holds the intents sent out of the app, in order. After each one the action
		// screen is gone and the main page is on top.
		assertEquals(Intent.ACTION_DIAL, d.outside.get(0).getAction());
		assertEquals("tel:" + c, d.outside.get(0).getDataString());
		assertTrue(d.top() instanceof MainPageActivity);
		row(d, 2).performClick();
		d.settle();
		d.tap("cam_msg");
		assertEquals(Intent.ACTION_SENDTO, d.outside.get(1).getAction());
		assertEquals("smsto:" + c, d.outside.get(1).getDataString());
		assertTrue(d.top() instanceof MainPageActivity);
	}

	@Test
	public void messageDetailListsTheCallersCallsAndCallsTextsOrAddsTheContact() {
		String me = d.login(), x = Driver.newNumber();
		// x calls with types 2 and 4, with another number's call between them; the screen shows a
		// type label for each of x's calls.
		Driver.forwardCall(me, x, 2, null);
		Driver.forwardCall(me, Driver.newNumber(), 4, null);
		Driver.forwardCall(me, x, 4, null);
		MissPhoneEntity e = new MissPhoneEntity();
		e.setCaller(x);
		e.setName("张三");
		e.setArea("广州");
		d.start(MessageDetailActivity.class, new Intent(d.app, MessageDetailActivity.class).putExtra("MissPhoneEntity", e));
		d.until(() -> ((ListView) d.find("mdetailList")).getCount() == 3, 5000);
		String s = d.screen();
		// The head shows the first character of the name, and the title and phone line come from
		// the passed entity.
		assertTrue(s, s.contains("h_top_name \"张三\"") && s.contains("item_photo_head \"张\"") && s.contains("name_phone \"张三(" + x + ")\"")
				&& s.contains("name_city \"号码归属地：广州\"") && s.contains("mdetail_type \"无法接通\"") && s.contains("mdetail_type \"忙时来电\""));
		d.tap("mcall").tap("mmsg").tap("mmore");
		assertEquals(Intent.ACTION_DIAL + " tel:" + x, d.outside.get(0).getAction() + " " + d.outside.get(0).getDataString());
		assertEquals(Intent.ACTION_SENDTO + " smsto:" + x, d.outside.get(1).getAction() + " " + d.outside.get(1).getDataString());
		Intent add = d.outside.get(2);
		// mmore starts a contact insert that carries the name and number as extras.
		assertEquals(Intent.ACTION_INSERT + " vnd.android.cursor.dir/person", add.getAction() + " " + add.getType());
		assertEquals("张三 " + x, add.getStringExtra("name") + " " + add.getStringExtra("phone"));
	}

	@Test
	public void adsHeaderShowsTheServersAdsAndOpensWhatTheyLinkTo() {
		open(d);
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		android.app.Fragment f = tab(d).getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// The cycle fragment's first child is its ViewPager, whose adapter appears once the ads
		// have arrived.
		ViewPager vp = (ViewPager) ((ViewGroup) f.getView()).getChildAt(0);
		d.until(() -> vp.getAdapter() != null, 5000);
		assertEquals(4, vp.getAdapter().getCount());
		// mViews and mInfos are private fields of the fragment, read by reflection to click a page
		// and to change its ads.
		List<View> views = ReflectionHelpers.getField(f, "mViews");
		List<ADInfo> ads = ReflectionHelpers.getField(f, "mInfos");
		assertEquals("http://api.app.example:80/Upload/Ad/1.png", ads.get(0).getUrl());
		views.get(vp.getCurrentItem()).performClick();
		d.settle();
		assertTrue(d.top() instanceof RecommendActivity);
		assertTrue(d.top().getIntent().getStringExtra("url").matches("http://api\\.app\\.example:80/Ad/[12]\\.html"));
		d.back();
		for (ADInfo ad : ads)
			ad.setContent("http://api.app.example:80/ldtx.apk");
		views.get(vp.getCurrentItem()).performClick();
		d.settle();
		assertEquals(Intent.ACTION_VIEW + " http://api.app.example:80/ldtx.apk", d.outside.get(0).getAction() + " " + d.outside.get(0).getDataString());
		for (ADInfo ad : ads)
			ad.setContent("ldtx://com.rentavel.app.ui.AboutActivity");
		views.get(vp.getCurrentItem()).performClick();
		d.settle();
		assertTrue(d.top() instanceof AboutActivity);
	}
}
