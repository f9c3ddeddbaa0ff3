/*
 * Checks the voice list rules without screens: how VoiceEntity.parseList maps the server's answer
 * to typed entries and caches it, how AppContext serves the voice list from that cache until it is
 * dropped or a week old, and how VoiceActivity's private setShowState marks entries with the
 * states that use them. types and states print lists compactly so one assertion checks a whole
 * list.
 */
package com.rentavel.app;

import static org.junit.Assert.*;

import android.content.Context;

import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.VoiceEntity;
import com.rentavel.app.ui.VoiceActivity;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
	@After
	public void finish() {
		Driver.finish();
	}

	static String types(List<VoiceEntity> l) {
		StringBuilder sb = new StringBuilder();
		for (VoiceEntity v : l)
			sb.append(v.getType()).append(':').append(v.getId()).append(':').append(v.getName()).append(' ');
		return sb.toString().trim();
	}

	static String states(List<VoiceEntity> l) {
		StringBuilder sb = new StringBuilder();
		// Records print in brackets after their folder, e.g. "2(2 0)".
		for (VoiceEntity v : l)
			sb.append(v.getSelectedState()).append(v.getVoiceList() == null ? "" : states(v.getVoiceList())).append(' ');
		return "(" + sb.toString().trim() + ")";
	}

	static VoiceEntity voice(int id, VoiceEntity... records) {
		VoiceEntity v = new VoiceEntity();
		v.setId(id);
		// Entries with records are folders (-3), others plain voices (-2).
		v.setType(records.length > 0 ? -3 : -2);
		if (records.length > 0)
			v.setVoiceList(new ArrayList<>(Arrays.asList(records)));
		return v;
	}

	@Test
	public void parseListGivesUserThenManVoicesThenGroupsWithRecords() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String json = "{\"UserVoice\":[{\"ID\":5,\"OldFileName\":\"早安.wav\",\"NewFileName\":\"5.wav\",\"FilePath\":\"Upload/Voice/\",\"AddTime\":\"2015-01-02 03:04:05\"}],"
				+ "\"ManVoice\":[{\"ID\":3901,\"OldFileName\":null}],"
				+ "\"SysVoice\":[{\"ID\":1,\"Name\":\"节日\",\"Records\":[{\"ID\":3911,\"OldFileName\":\"新年.wav\"}]},{\"ID\":2,\"Name\":\"空\",\"Records\":[]},{\"ID\":3,\"Name\":null}]}";
		List<VoiceEntity> l = VoiceEntity.parseList(true, c, json);
		// UserVoice entries become -2, named by OldFileName without .wav, ManVoice -6, SysVoice
		// groups -3 and their records -4.
		assertEquals("-2:5:早安 -6:3901: -3:1:节日 -3:2:空 -3:3:", types(l));
		VoiceEntity u = l.get(0);
		assertEquals("5.wav Upload/Voice/ 2015-01-02 03:04:05", u.getFileName() + " " + u.getFilePath() + " " + u.getDate());
		assertEquals("-4:3911:新年", types(l.get(2).getVoiceList()));
		// An empty Records array and a missing one both leave the list null.
		assertNull(l.get(3).getVoiceList());
		assertNull(l.get(4).getVoiceList());
		// A successful parse saves the raw answer as the cache.
		assertEquals(json, FileUtils.read(c, AppConfig.FILE_VOICELIST));
		// a list that is not an array fails the whole answer, and nothing is saved
		try {
			VoiceEntity.parseList(true, c, "{\"UserVoice\":[],\"ManVoice\":{},\"SysVoice\":[]}");
			fail();
		} catch (AppException e) {
		}
		assertEquals(json, FileUtils.read(c, AppConfig.FILE_VOICELIST));
		assertNull(VoiceEntity.parseList(true, c, null));
	}

	@Test
	public void voiceListIsCachedForSevenDaysUntilDroppedAndMyVoicesAreFlattened() throws Exception {
		Driver d = new Driver();
		d.login();
		AppContext ac = (AppContext) d.app;
		File f = File.createTempFile("voice", ".wav");
		Files.write(f.toPath(), new byte[100]);
		// 7: six system voices and the folder, as on the voice tab.
		assertEquals(7, ac.getVoice().size());
		long synced = PreferenceUtils.getSysVoiceSynTime(ac);
		assertTrue(synced > System.currentTimeMillis() - 60000);
		assertTrue(ac.updateVoiceFile(ac.getLoginInfo(), f, "一").OK());
		// The upload does not show: the cached list is served.
		assertEquals(7, ac.getVoice().size());
		// a screen writes "0" to drop the cache
		FileUtils.write(ac, AppConfig.FILE_VOICELIST, "0");
		assertEquals(8, ac.getVoice().size());
		assertTrue(ac.updateVoiceFile(ac.getLoginInfo(), f, "二").OK());
		// 604,800,000 ms; a sync one minute short of that is still fresh, while one a full week
		// old is refetched and the sync time renewed.
		long week = 7 * 24 * 3600 * 1000L;
		PreferenceUtils.setSysVoiceSyncTime(ac, System.currentTimeMillis() - week + 60000);
		assertEquals(8, ac.getVoice().size());
		PreferenceUtils.setSysVoiceSyncTime(ac, System.currentTimeMillis() - week);
		List<VoiceEntity> all = ac.getVoice();
		// User voices come first, then the system voices as -6.
		assertEquals("9 -2:-2:-6", all.size() + " " + all.get(0).getType() + ":" + all.get(1).getType() + ":" + all.get(2).getType());
		assertTrue(PreferenceUtils.getSysVoiceSynTime(ac) > System.currentTimeMillis() - 60000);
		// a delete drops it too
		assertTrue(ac.deleteVoiceByID(all.get(0).getId()).OK());
		assertEquals(8, ac.getVoice().size());
		// SoundManager's shape: every system voice (groups' records too) as type 1, then the user's as 2
		StringBuilder sb = new StringBuilder();
		// Ids under 10000 print as numbers, others as names, so the user's voice reads 2二.
		for (VoiceEntity v : ac.getMyVoices())
			sb.append(v.getType()).append(v.getId() < 10000 ? v.getId() : v.getName()).append(' ');
		assertEquals("13901 13902 13903 13904 13905 13906 13911 13912 2二 ", sb.toString());
	}

	@Test
	public void selectedStatesMarkTheLastMatchAllThreeAsHundredAndFoldersByTheirRecords() {
		VoiceActivity va = Robolectric.buildActivity(VoiceActivity.class).create().get();
		ArrayList<VoiceEntity> l = new ArrayList<>(Arrays.asList(voice(11), voice(12), voice(13),
				voice(1, voice(11), voice(13)), voice(2, voice(13)), voice(3)));
		// voice(3) has no records, so it is made a folder by hand with a null list.
		l.get(5).setType(-3);
		PhoneInfoEntity pi = new PhoneInfoEntity();
		pi.setBusy_soundID(11);
		pi.setNoreply_soundID(12);
		pi.setUnable_soundID(12);
		ReflectionHelpers.callInstanceMethod(va, "setShowState", ClassParameter.from(ArrayList.class, l),
				ClassParameter.from(PhoneInfoEntity.class, pi));
		// Busy 11, no-reply and unable 12: 11 gets 2, 12 gets 4 (the later of its two states),
		// folder 1 takes 2 from its record 11, and folder 2 with only 13 stays 0.
		assertEquals("(2 4 0 2(2 0) 0(0) 0)", states(l));
		pi.setNoreply_soundID(11);
		pi.setUnable_soundID(11);
		ReflectionHelpers.callInstanceMethod(va, "setShowState", ClassParameter.from(ArrayList.class, l),
				ClassParameter.from(PhoneInfoEntity.class, pi));
		// With all three on 11, voice 11 and its folder get 100 and 12 drops back to 0.
		assertEquals("(100 0 0 100(100 0) 0(0) 0)", states(l));
	}
}
