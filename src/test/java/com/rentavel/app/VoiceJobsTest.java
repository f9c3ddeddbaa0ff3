/*
 * Drives the voice screens end to end through Driver against the local server: the voice tab's
 * tiles, a folder, the state picker, the recorder, the sound manager and the sound page. Each test
 * logs in fresh and sets the number's voices with use and upload. It then acts on the screen and
 * checks the view text rendered by tiles, voiceRows and marks, the values read back through
 * server, and the media players the create listener has collected. Server changes land
 * asynchronously, so checks poll with d.until.
 */
package com.rentavel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.ui.*;
import com.rentavel.app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
	@After
	public void finish() {
		Driver.finish();
	}

	/**
	 * Every MediaPlayer the app creates lands here; copy-on-write lets inState stream the list
	 * while the listener adds to it. It is static to match the static create listener and is
	 * cleared before each test.
	 */
	static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	Driver d;
	AppContext ac;
	String phone;

	@Before
	public void phone() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((mp, sh) -> players.add(sh));
		d = new Driver();
		ac = (AppContext) d.app;
		// The logged-in number; use and server read and write its settings.
		phone = d.login();
	}

	int id(String name) {
		return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
	}

	View view(String name) {
		return Driver.find(d.window(), v -> v.getId() == id(name));
	}

	/** Row n of a list or grid, scrolled into view (name null: the row itself). */
	View cell(String list, int n, String name) {
		AbsListView l = (AbsListView) view(list);
		// setSelection scrolls row n into the laid-out children, whose indexes start at the first
		// visible position: row 11 with position 8 first is child 3.
		l.setSelection(n);
		d.pump(50);
		View row = l.getChildAt(n - l.getFirstVisiblePosition());
		return name == null ? row : Driver.find(row, v -> v.getId() == id(name));
	}

	String text(View v) {
		// Hidden views read as "", so name + state gives just the name when the state label is
		// hidden, as for 新年快乐.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** The voice tab's tiles: text, "*" when the icon has the in-use border. */
	String tiles() {
		AbsListView g = (AbsListView) view("voice_grid");
		StringBuilder sb = new StringBuilder();
		// No grid means the tab is not showing.
		if (g == null)
			return "";
		for (int i = 0; i < g.getCount(); i++) {
			// Each tile is built fresh from the adapter, so tiles scrolled out of view are counted
			// too; the icon's border width is read reflectively.
			View t = g.getAdapter().getView(i, null, g);
			int border = ReflectionHelpers.getField(t.findViewById(R.id.voice_item_icon), "mBorderWidth");
			sb.append(i > 0 ? "," : "").append(text(t.findViewById(R.id.voice_item_text))).append(border > 0 ? "*" : "");
		}
		return sb.toString();
	}

	/** Rows of a SoundManager / SoundPage list: name, "*" when marked in use. */
	String voiceRows() {
		AbsListView l = (AbsListView) view("voiceListSelf");
		StringBuilder sb = new StringBuilder();
		// Row 0 is left out, so i > 1 decides the commas.
		for (int i = 1; i < l.getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			// Rows without a v_duration view never get a "*".
			View inUse = r.findViewById(R.id.v_duration);
			sb.append(i > 1 ? "," : "").append(text(r.findViewById(R.id.v_name)))
					.append(inUse != null && inUse.getVisibility() == View.VISIBLE ? "*" : "");
		}
		return sb.toString();
	}

	void openTab() {
		d.start(MainPageActivity.class);
		// MainPageActivity opens with a dialog; the negative button dismisses it, then r2 switches
		// to the voice tab and the wait lasts until the grid has tiles.
		d.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		d.tap("r2");
		d.until(() -> view("voice_grid") != null && ((AbsListView) view("voice_grid")).getCount() > 0, 5000);
		d.quiet(); // the tab's refresh rewrites the voice cache that the next screen reads
	}

	void use(int type, int voice) throws AppException {
		PhoneInfoEntity pi = new PhoneInfoEntity();
		pi.setPhone(phone);
		pi.setType(type);
		pi.setVoiceRecordID(voice);
		// Type 0 sets all states through setPhoneInfoAll, any other type one state, type 2 being
		// busy (see the "busy" mark in folderShowsItsVoicesAndTheStatesUsingThem).
		assertTrue((type == 0 ? ac.setPhoneInfoAll(pi) : ac.setPhoneInfoSingle(pi)).OK());
	}

	int upload(String name) throws Exception {
		File f = File.createTempFile("voice", ".wav");
		// A 100-byte file of zeros is enough for the upload.
		Files.write(f.toPath(), new byte[100]);
		assertTrue(ac.updateVoiceFile(ac.getLoginInfo(), f, name).OK());
		List<VoiceEntity> all = ac.getMyVoices();
		// The new voice's id is taken from the last entry, where the user's voices follow the
		// system ones.
		return all.get(all.size() - 1).getId();
	}

	PhoneInfoEntity server() {
		try {
			return ApiClient.getInfoDetail(ac, phone);
		} catch (AppException e) {
			// Wrapped so server() can sit inside d.until conditions without a checked exception.
			throw new AssertionError(e);
		}
	}

	long plays(String source) {
		return inState(source, ShadowMediaPlayer.State.STARTED);
	}

	long inState(String source, ShadowMediaPlayer.State state) {
		// A player matches when its data source equals the path or URL as DataSource.toDataSource
		// makes it and it is in the given state.
		return players.stream().filter(p -> DataSource.toDataSource(source).equals(p.getDataSource())
				&& p.getState() == state).count();
	}

	/** The main thread's time passes (the sounds are a minute long). */
	void later(int seconds) {
		// Advancing the main looper clock lets players finish: with minute-long sounds, later(61)
		// takes a started one to END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		d.settle();
	}

	String marks() {
		StringBuilder sb = new StringBuilder();
		// The order gives strings such as "un busy"; a state whose marker is hidden is left out.
		for (String s : new String[] { "all", "un", "busy", "noreply" })
			if (d.find("state_" + s + "_chosen").getVisibility() == View.VISIBLE)
				sb.append(s).append(' ');
		return sb.toString().trim();
	}

	void openState(int tile, String title) {
		cell("voice_grid", tile, null).performClick();
		d.until(() -> d.top() instanceof SelectStateActivity && d.screen().contains(title), 5000);
	}

	void closeState() {
		d.tap("select_state_mask");
		// The pause lets the picker finish closing before the next openState.
		d.pump(800);
	}

	@Test
	public void voiceTabShowsAddTileVoicesFoldersBlanksAndTheNumbersMarks() throws Exception {
		upload("我的提示");
		upload("晚安");
		use(0, 3902);
		use(2, 3911);
		openTab();
		// use(0, 3902) stars 关机, and use(2, 3911) stars the 节日问候 folder that holds 3911; the two
		// uploads come right after the add tile, and two tiles with no text end the grid.
		assertEquals("添加提示音,我的提示,晚安,不方便接听,关机*,开车中,会议中,飞行中,出国中,节日问候*,,", tiles());
	}

	@Test
	public void folderShowsItsVoicesAndTheStatesUsingThem() throws Exception {
		use(2, 3912);
		openTab();
		// Tile 7 is the folder: the add tile, then six system voices at 1 to 6.
		cell("voice_grid", 7, null).performClick();
		d.until(() -> d.screen().contains("生日快乐"), 5000);
		assertTrue(d.screen().contains("h_top_name \"节日问候\""));
		// 3911 is unused, so its hidden state label adds nothing; 3912 is the one set by use(2,
		// 3912).
		assertEquals("新年快乐", text(cell("voice_folder_list", 0, "voice_folder_name")) + text(cell("voice_folder_list", 0, "voice_folder_state")));
		assertEquals("生日快乐使用中", text(cell("voice_folder_list", 1, "voice_folder_name")) + text(cell("voice_folder_list", 1, "voice_folder_state")));
		cell("voice_folder_list", 1, null).performClick();
		d.until(() -> d.top() instanceof SelectStateActivity && d.screen().contains("生日快乐"), 5000);
		assertEquals("busy", marks());
	}

	@Test
	public void folderHoldsItsListOnceThoughItsTwoLoadsRunTogether() throws Exception {
		openTab();
		for (int i = 0; i < 2; i++) {
			// after a change of voices both loads (create, resume) ask the server
			FileUtils.write(ac, AppConfig.FILE_VOICELIST, "0");
			cell("voice_grid", 7, null).performClick();
			d.until(() -> d.screen().contains("生日快乐"), 5000);
			// Waiting until both loads finish means a list filled twice would show more than 9
			// entries.
			d.quiet();
			// the add tile, six voices, the folder and a blank
			assertEquals(9, ((List<?>) ReflectionHelpers.getField(d.top(), "voices")).size());
			d.back();
			d.quiet();
		}
	}

	@Test
	public void selectStateSavesEachStateForTheNumberShowsItAgainAndPlays() throws Exception {
		openTab();
		openState(1, "不方便接听");
		d.tap("state_all");
		assertEquals("all", marks());
		// Tile 1 is 3901; all sets busy, no-reply and unable at once.
		d.until(() -> server().getBusy_soundID() == 3901 && server().getNoreply_soundID() == 3901 && server().getUnable_soundID() == 3901, 5000);
		closeState();
		openState(1, "不方便接听");
		assertEquals("all", marks());
		closeState();

		openState(2, "关机");
		d.tap("state_un");
		d.until(() -> server().getUnable_soundID() == 3902, 5000);
		d.tap("state_busy");
		d.until(() -> server().getBusy_soundID() == 3902, 5000);
		File sound = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "3902.wav");
		// Deleting the cached copy makes play download it; the bytes must match the server's.
		sound.delete();
		d.tap("select_state_play_btn");
		d.until(() -> plays(sound.getPath()) == 1, 5000);
		assertArrayEquals(new URL("http://127.0.0.1/Upload/SysVoice/3902.wav").openStream().readAllBytes(), Files.readAllBytes(sound.toPath()));
		// A one-byte file then shows the second play uses the cached copy instead of downloading
		// again.
		Files.write(sound.toPath(), new byte[1]);
		d.tap("select_state_play_btn");
		d.until(() -> plays(sound.getPath()) == 2, 5000);
		assertEquals(1, sound.length());
		later(61);
		// Both plays ran past the minute, so both players ended.
		assertEquals(2, inState(sound.getPath(), ShadowMediaPlayer.State.END));
		closeState();

		openState(3, "开车中");
		d.tap("state_noreply");
		d.until(() -> server().getNoreply_soundID() == 3903, 5000);
		// Setting no-reply to 3903 leaves unable at 3902, so 关机 keeps "un busy".
		assertEquals(3902, server().getUnable_soundID());
		closeState();
		openState(2, "关机");
		assertEquals("un busy", marks());
	}

	@Test
	public void recordRefusesShortTakesThenPlaysNamesAndUploads() throws Exception {
		openTab();
		cell("voice_grid", 0, null).performClick();
		d.settle();
		// A 1.5 s hold is refused as too short; the 4.5 s hold below is kept.
		d.hold("add_voice", 1.5);
		assertEquals("时间过短，请重新录制", d.toast());
		assertTrue(d.screen().contains("\"按住开始录音\"") && !d.screen().contains("av_b_ok"));
		// the refused take's recorder is stopped: its file no longer grows
		File refused = ReflectionHelpers.getField(d.top(), "file");
		long size = refused.length();
		d.pump(3000);
		assertEquals(size, refused.length());
		d.hold("add_voice", 4.5);
		assertTrue(d.screen().contains("\"试听\"") && d.screen().contains("av_b_ok"));
		d.tap("add_voice");
		d.tap("av_b_ok");
		EditText name = (EditText) Driver.find(d.window(), v -> v instanceof EditText);
		// The name field starts with the take's file name, which locates the recorded file.
		File take = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, name.getText() + ".wav");
		assertTrue(plays(take.getPath()) > 0);
		name.setText("会议提示");
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		d.until(() -> d.top() instanceof MainPageActivity && tiles().startsWith("添加提示音,会议提示,"), 5000);
		assertTrue(d.toasts().contains("上传成功"));
		List<VoiceEntity> all = ac.getMyVoices();
		byte[] wav = new URL("http://127.0.0.1/Upload/Voice/" + all.get(all.size() - 1).getFileName()).openStream().readAllBytes();
		// In the size check below, at 16000 bytes a second after a 44-byte header, the 4.5 s hold
		// needs at least 44 + 64000 bytes, and staying under 7 s leaves no room for the 1.5 s take
		// and the 3 s pause as well (9 s in all).
		assertArrayEquals(Files.readAllBytes(take.toPath()), wav);
		// the new take alone: 4 s and more, without the refused one and the pause
		assertTrue(new String(wav, 0, 4, "US-ASCII").equals("RIFF") && wav.length >= 44 + 4 * 16000 && wav.length < 44 + 7 * 16000);
	}

	@Test
	public void deleteUserVoiceFromTabUnlessInUse() throws Exception {
		use(0, upload("在用"));
		upload("旧的");
		openTab();
		// Tile 1 is 在用, set for all states, so it cannot be deleted; tile 2, 旧的, can.
		cell("voice_grid", 1, null).performLongClick();
		assertEquals("正在使用的录音不可删除", d.toast());
		cell("voice_grid", 2, null).performLongClick();
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		d.until(() -> tiles().startsWith("添加提示音,在用*,不方便接听"), 5000);
		assertEquals("录音已删除", d.toast());
		// Nine left: the eight system voices and 在用.
		assertEquals(9, ac.getMyVoices().size());
	}

	@Test
	public void soundManagerListsChoosesPlaysAndDeletesWithItsNotices() throws Exception {
		upload("我的");
		upload("旧的");
		d.start(SoundManagerActivity.class);
		d.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		assertTrue(d.screen().contains("开通提醒"));
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		d.until(() -> view("voiceListSelf") != null && ((AbsListView) view("voiceListSelf")).getCount() > 1, 5000);
		assertEquals("系统提示音,不方便接听,关机,开车中,会议中,飞行中,出国中,新年快乐,生日快乐,用户自定义,我的,旧的", voiceRows());
		// Row 11 is 我的 and row 12 旧的, counting the skipped row 0.
		cell("voiceListSelf", 11, "voice_item").performClick();
		// Choosing a user voice sets the record id past 3912, the highest system id.
		d.until(() -> server().getVoiceRecordID() > 3912, 5000);
		assertTrue(voiceRows().endsWith("我的*,旧的"));
		cell("voiceListSelf", 11, "voice_item").performLongClick();
		assertEquals("正在使用的录音不可删除", d.toast());
		PhoneJobsTest.press(d, cell("voiceListSelf", 12, "voice_item"));
		d.dialog(AlertDialog.BUTTON_POSITIVE);
		d.until(() -> "录音已删除".equals(d.toast()), 5000);
		assertTrue(voiceRows().endsWith("用户自定义,我的*"));
		assertEquals(9, ac.getMyVoices().size());
		File sound = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "3901.wav");
		sound.delete();
		// Row 2 is 3901, whose file was just deleted, so it plays after a download.
		cell("voiceListSelf", 2, "v_playSound").performClick();
		d.until(() -> plays(sound.getPath()) == 1, 5000);
		d.tap("self_add");
		// The number is not yet open (the 开通提醒 notice showed), so add does not reach the recorder.
		assertFalse(d.top() instanceof AddVoiceActivity);
		// an open number but no membership: the membership notice
		Driver.forwardCall(phone, Driver.newNumber(), 3, null);
		d.start(SoundManagerActivity.class);
		d.until(() -> d.screen().contains("该功能仅限会员使用"), 5000);
	}

	@Test
	public void soundManagerPlaysTheNextSoundAsOneEndsReleasesItsPlayersAndShowsAFailedDownload() throws Exception {
		File take = File.createTempFile("voice", ".wav");
		Files.write(take.toPath(), new byte[2 << 20]); // about a minute's take
		assertTrue(ac.updateVoiceFile(ac.getLoginInfo(), take, "长的").OK());
		// Index 8 is the upload: getMyVoices lists the eight system voices first.
		String name = ac.getMyVoices().get(8).getFileName();
		d.start(SoundManagerActivity.class);
		d.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		d.until(() -> view("voiceListSelf") != null && ((AbsListView) view("voiceListSelf")).getCount() > 1, 5000);
		File first = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "3901.wav");
		File next = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, name);
		File part = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, FileUtils.getFileNameNoFormat(name) + ".tmp");
		first.delete();
		next.delete();
		cell("voiceListSelf", 2, "v_playSound").performClick();
		d.until(() -> plays(first.getPath()) == 1, 5000);
		// the first sound ends while the next one downloads
		later(59);
		cell("voiceListSelf", 11, "v_playSound").performClick();
		// Busy-waits in real time, up to 5 s, for the download's .tmp file to have bytes, so the
		// clock moves on while the download is under way.
		for (long end = System.currentTimeMillis() + 5000; part.length() == 0 && System.currentTimeMillis() < end;)
			Thread.onSpinWait();
		// 59 + 2 = 61 s takes the first sound past its minute.
		later(2);
		// it plays (or, loaded before the minute passed, has played out)
		d.until(() -> plays(next.getPath()) + inState(next.getPath(), ShadowMediaPlayer.State.END) == 1, 5000);
		assertEquals(1, inState(first.getPath(), ShadowMediaPlayer.State.END));
		new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "3902.wav").delete();
		// With the server stopped and 3902 not cached, row 3's download fails.
		Driver.stopServer();
		cell("voiceListSelf", 3, "v_playSound").performClick();
		d.until(() -> "加载音频失败".equals(d.toast()), 5000);
	}

	@Test
	public void soundPageWithoutItsNumberAsksToGoBackAndReleasesItsPlayers() throws Exception {
		d.start(SoundPageActivity.class);
		d.quiet();
		// Without the "pi" extra the page has no number and asks to go back.
		assertEquals("数据传递错误，请返回重试", d.toast());
		d.start(SoundPageActivity.class, new Intent(d.app, SoundPageActivity.class).putExtra("pi", ac.getMyPhones().get(0)));
		d.until(() -> view("voiceListSelf") != null && ((AbsListView) view("voiceListSelf")).getCount() > 1, 5000);
		// This page plays from the server URL, not from a cached file.
		String played = "http://127.0.0.1:8110/Upload/SysVoice/3903.wav", failed = "http://127.0.0.1:8110/Upload/SysVoice/3904.wav";
		cell("voiceListSelf", 3, "v_playSound").performClick();
		d.until(() -> plays(played) == 1, 5000);
		later(61);
		// Makes setDataSource with this URL throw, so the load fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(failed), new IOException());
		cell("voiceListSelf", 4, "v_playSound").performClick();
		d.until(() -> "加载音频失败".equals(d.toast()), 5000);
		// both players released: the one that played out and the one that failed
		assertTrue(players.size() == 2 && players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void soundPageListsChoosesAndPlaysWithItsNotices() throws Exception {
		upload("我的");
		d.start(SoundPageActivity.class, new Intent(d.app, SoundPageActivity.class).putExtra("pi", ac.getMyPhones().get(0)));
		d.until(() -> view("voiceListSelf") != null && ((AbsListView) view("voiceListSelf")).getCount() > 1, 5000);
		// Unlike the sound manager, this list has no 系统提示音 or 用户自定义 rows.
		assertEquals("不方便接听,关机,开车中,会议中,飞行中,出国中,新年快乐,生日快乐,我的", voiceRows());
		d.tap("self_add");
		assertTrue(d.screen().contains("开通提醒"));
		d.dialog(AlertDialog.BUTTON_NEGATIVE);
		// Row 2 is 关机, 3902.
		cell("voiceListSelf", 2, "voice_item").performClick();
		d.until(() -> server().getVoiceRecordID() == 3902, 5000);
		assertTrue(voiceRows().startsWith("不方便接听,关机*,开车中,"));
		cell("voiceListSelf", 3, "v_playSound").performClick();
		d.until(() -> plays("http://127.0.0.1:8110/Upload/SysVoice/3903.wav") == 1, 5000);
		Driver.forwardCall(phone, Driver.newNumber(), 3, null);
		d.tap("self_add");
		assertTrue(d.screen().contains("该功能仅限会员使用"));
		assertFalse(d.top() instanceof AddVoiceActivity);
	}
}
