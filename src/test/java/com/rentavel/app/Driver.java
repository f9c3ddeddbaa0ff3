package com.rentavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.callscreen.CallScreenService;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test and console harness: drives the app's screens under Robolectric as a user does, following
 * the activities the app starts, and runs the stand-in API server (stubs/server) when none is up.
 * It plays the host's part (services the app starts are created and started) and the phone's: its
 * card is mounted, its microphone gives audio in real time, calls ring.
 */
public class Driver {
	public static final File SERVER_LOG = new File("target/server.log");
	public final Application app;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents for other apps (dial, SMS, web), in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<>();
	/** The services the app started, by class name, created once as Android does. */
	public final Map<String, Service> services = new HashMap<>();
	private int startId;

	public Driver() {
		// Host fixes, not app code: LocalActivityManager's children fail on the SDK sandbox flag
		// under Robolectric, and AppConfig keeps the first test's context in a static.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
		ReflectionHelpers.setStaticField(AppConfig.class, "appConfig", null);
		ReflectionHelpers.setStaticField(com.rentavel.app.api.ApiClient.class, "appCookie", null);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a microphone paced like a real one: 16000 bytes a second
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				try {
					Thread.sleep(n / 16);
				} catch (InterruptedException e) {
				}
				return n;
			}
		});
		startServer();
		drainEarlierTests();
	}

	/** Lets an earlier test's worker threads end, and drops what they sent, before this test starts. */
	private void drainEarlierTests() {
		finish();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		ShadowToast.reset();
	}

	/**
	 * Lets this test's worker threads end and runs what they sent to the main thread: each test
	 * class calls it @After, since a message sent after the test would reach the next one's start.
	 */
	public static void finish() {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && workersRunning();)
			sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean workersRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String stack = java.util.Arrays.toString(e.getValue());
			// CallScreenService's sync loop sleeping its 15 minutes between passes is not a worker
			if (e.getKey() != Thread.currentThread() && stack.contains("com.rentavel.app") && !syncSleeps(e.getValue()))
				return true;
		}
		return false;
	}

	private static boolean syncSleeps(StackTraceElement[] stack) {
		return stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getClassName().contains("CallScreenService");
	}

	/** How many CallScreenService sync loops (of this test and earlier ones) sleep between passes. */
	private static int syncSleeping() {
		return (int) Thread.getAllStackTraces().values().stream().filter(Driver::syncSleeps).count();
	}

	private static Process server;

	public static synchronized void startServer() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return;
		} catch (Exception notUp) {
		}
		try {
			SERVER_LOG.getParentFile().mkdirs();
			final Process p = server = new ProcessBuilder("java", "stubs/server/ApiServer.java")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG)).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 200; i++) {
				try (Socket s = new Socket("127.0.0.1", 80)) {
					return;
				} catch (Exception e) {
					Thread.sleep(50);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalStateException("stand-in server did not start");
	}

	/** Stops the server this JVM started (the next Driver starts a new one, with no data). */
	public static synchronized void stopServer() throws InterruptedException {
		if (server == null)
			throw new IllegalStateException("the server on port 80 was not started by these tests");
		server.destroy();
		server.waitFor();
		server = null;
	}

	private static final java.util.concurrent.atomic.AtomicLong numbers = new java.util.concurrent.atomic.AtomicLong(
			13000000000L + System.nanoTime() % 900000000L);

	/** A phone number no other test has used on this server. */
	public static String newNumber() {
		return String.valueOf(numbers.incrementAndGet());
	}

	/** Signs a new account in the way MainActivity's login does; returns its number. */
	public String login() {
		try {
			AppContext ac = (AppContext) app;
			String phone = newNumber();
			ac.getMobileMessageCode(phone);
			String pwd = code(phone);
			com.rentavel.app.bean.User user = ac.loginVerify(phone, pwd, true);
			user.setAccount(phone);
			user.setPassword(pwd);
			if (!user.getValidate().OK())
				throw new AssertionError("login refused");
			boolean first = !services.containsKey(CallScreenService.class.getName());
			int asleep = syncSleeping();
			ac.saveLoginInfo(user);
			// the service the login starts makes its first pass, then sleeps
			settle();
			if (first)
				until(() -> syncSleeping() > asleep, 10000);
			return phone;
		} catch (AppException e) {
			throw new AssertionError(e);
		}
	}

	/** The carrier forwards a call to the service: a missed call (type 2 busy, 3 no reply, 4 unreachable). */
	public static String forwardCall(String called, String caller, int type, byte[] leaveWord) {
		try {
			String b = "----driver" + System.nanoTime();
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			String[][] fields = { { "called", called }, { "caller", caller }, { "type", "" + type } };
			for (String[] f : fields)
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
			if (leaveWord != null) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"LeaveWord\"; filename=\"m.wav\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(leaveWord);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/Carrier/ForwardCall").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			c.getOutputStream().write(body.toByteArray());
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The last code the server printed for this phone or email ("SMS x code" / "MAIL x code"). */
	public String code(String to) {
		until(() -> lastCode(to) != null, 5000);
		return lastCode(to);
	}

	private static String lastCode(String to) {
		try {
			String code = null;
			Matcher m = Pattern.compile("(?m)^(?:SMS|MAIL) " + Pattern.quote(to) + " (\\S+)")
					.matcher(new String(Files.readAllBytes(SERVER_LOG.toPath()), "UTF-8"));
			while (m.find())
				code = m.group(1);
			return code;
		} catch (Exception e) {
			return null;
		}
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		if (stack.size() > 1)
			stack.get(stack.size() - 2).stop();
		settle();
		return (T) c.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (cls.isInstance(stack.get(i).get()))
				return (T) stack.get(i).get();
		return null;
	}

	/** Runs the main looper and follows activity starts and finishes until nothing changes. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void settle() {
		for (boolean changed = true; changed;) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				changed = true;
				startService(next);
			}
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				if (next.getComponent() == null) {
					outside.add(next);
					continue;
				}
				try {
					Class cls = Class.forName(next.getComponent().getClassName());
					if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && top(cls) != null) {
						while (!cls.isInstance(top()))
							finishTop();
						stack.get(stack.size() - 1).newIntent(next);
					} else
						start(cls, next);
				} catch (ClassNotFoundException e) {
					outside.add(next);
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					changed = true;
					ActivityController<? extends Activity> c = stack.remove(i);
					c.pause().stop().destroy();
					if (i == stack.size() && i > 0)
						stack.get(i - 1).restart().resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String cls = intent.getComponent().getClassName();
		try {
			if (!services.containsKey(cls))
				services.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create().get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		services.get(cls).onStartCommand(intent, 0, ++startId);
	}

	/** The phone's call state changes (TelephonyManager.CALL_STATE_*), with the ringing number. */
	public Driver ring(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		settle();
		return this;
	}

	/** The other app answers the last request for a result: FILE is copied to the output it named, RESULT_OK. */
	public Driver result(File file) throws java.io.IOException {
		Intent request = outside.get(outside.size() - 1);
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null)
			Files.copy(file.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(output));
		settle();
		return this;
	}

	private void finishTop() {
		top().finish();
		ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
		c.pause().stop().destroy();
	}

	/** Lets worker threads run for this long, settling the main thread meanwhile. */
	public void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			settle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		settle();
	}

	/** Settles until the app's worker threads have ended. */
	public void quiet() {
		until(() -> !workersRunning(), 10000);
	}

	/** Settles until the condition holds; fails after the time cap. */
	public void until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			settle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on the app");
			sleep(20);
		}
	}

	/** Real time passes, and the main looper's clock with it. */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The topmost window: a dialog or popup when one shows, else the top activity. */
	public View window() {
		List<View> roots = ReflectionHelpers.getField(
				android.view.WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--)
			if (roots.get(i).isShown())
				return roots.get(i);
		return top().getWindow().getDecorView();
	}

	/**
	 * The first shown view with this id (else a hidden one) in the top window, then the top activity.
	 * "ID#N": the one in row N of a list on show, as the screen prints it; "-": the first edit field.
	 */
	public View find(String id) {
		String[] at = id.split("#", 2);
		int res = app.getResources().getIdentifier(at[0], "id", app.getPackageName());
		Predicate<View> is = at[0].equals("-") ? w -> w instanceof EditText : w -> res != 0 && w.getId() == res;
		List<View> roots = new ArrayList<>(List.of(window()));
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		if (at.length == 2) {
			List<View> lists = new ArrayList<>();
			for (View root : roots)
				find(root, w -> w instanceof AdapterView && w.isShown() && !lists.add(w));
			roots.clear();
			for (View list : lists)
				try {
					roots.add(row((AdapterView<?>) list, position((AdapterView<?>) list, at[1])));
				} catch (RuntimeException | AssertionError noSuchRow) {
				}
		}
		for (Predicate<View> p : List.of(is.and(View::isShown), is))
			for (View root : roots) {
				View v = find(root, p);
				if (v != null)
					return v;
			}
		throw new AssertionError("no view " + id + " on " + screen());
	}

	/** The first view under v (v too) that passes p, or null. */
	public static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	public Driver tap(String id) {
		find(id).performClick();
		settle();
		return this;
	}

	/** Types into the edit with this id, or the first edit inside the view with this id. */
	public Driver type(String id, String text) {
		((TextView) find(find(id), v -> v instanceof EditText)).setText(text);
		return this;
	}

	/** Presses the view, holds it this long, and releases it. */
	public Driver hold(String id, double seconds) {
		View v = find(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pump((long) (seconds * 1000));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
		return this;
	}

	/** The list with this id, or the first list inside the view with this id. */
	private AdapterView<?> list(String id) {
		return (AdapterView<?>) find(find(id), v -> v instanceof AdapterView);
	}

	/** Row n of a list (header rows count); of an expandable list, group "G" or child "G.C". */
	private static int position(AdapterView<?> list, String n) {
		if (!(list instanceof ExpandableListView))
			return Integer.parseInt(n);
		String[] gc = n.split("\\.");
		int pos = ((ExpandableListView) list).getFlatListPosition(gc.length == 1 ? ExpandableListView.getPackedPositionForGroup(Integer.parseInt(gc[0]))
				: ExpandableListView.getPackedPositionForChild(Integer.parseInt(gc[0]), Integer.parseInt(gc[1])));
		if (pos < 0)
			throw new AssertionError("no row " + n + " (is its group open?)");
		return pos;
	}

	/** Taps row n of the list with this id; a row with its own click listener takes the tap. */
	public Driver item(String id, String n) {
		AdapterView<?> list = list(id);
		int pos = position(list, n);
		View row = row(list, pos);
		if (row.hasOnClickListeners())
			row.performClick();
		else
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		settle();
		return this;
	}

	public Driver item(String id, int n) {
		return item(id, String.valueOf(n));
	}

	public Driver longItem(String id, String n) {
		AdapterView<?> list = list(id);
		int pos = position(list, n);
		View row = row(list, pos);
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (l != null)
			l.onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		else
			row.performLongClick();
		settle();
		return this;
	}

	private static View row(AdapterView<?> list, int n) {
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(n, null, list);
	}

	/** Swipes the pager on show to its next page. */
	public Driver swipe() {
		android.support.v4.view.ViewPager pager = pager(window());
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
		return this;
	}

	private static android.support.v4.view.ViewPager pager(View v) {
		if (v instanceof android.support.v4.view.ViewPager)
			return (android.support.v4.view.ViewPager) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (pager(((ViewGroup) v).getChildAt(i)) != null)
				return pager(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** Presses a button of the dialog on top: AlertDialog.BUTTON_POSITIVE / NEGATIVE. */
	public Driver dialog(int which) {
		AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.getButton(which).performClick();
		settle();
		return this;
	}

	public Driver back() {
		if (window() != top().getWindow().getDecorView()) {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing())
				d.dismiss();
			else if (shadowOf(app).getLatestPopupWindow() != null)
				shadowOf(app).getLatestPopupWindow().dismiss();
		} else
			top().onBackPressed();
		settle();
		return this;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every toast's text so far, oldest first. */
	public List<String> toasts() {
		List<String> all = new ArrayList<>();
		for (android.widget.Toast t : shadowOf(app).getShownToasts()) {
			String text = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text");
			// a toast with its own view (NewDataToast) shows the text of that view
			View own = text == null && t.getView() != null ? find(t.getView(), v -> v instanceof TextView) : null;
			all.add(own != null ? ((TextView) own).getText().toString() : text);
		}
		return all;
	}

	/** What the top window shows, one line a view: its id, kind and text. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (top() != null)
			sb.append("== ").append(top().getClass().getSimpleName()).append('\n');
		dump(window(), sb, "", "");
		return sb.toString();
	}

	/** outer: the id of the nearest view around v that has one (a list or edit is named by it, as item and type take it). */
	private void dump(View v, StringBuilder sb, String indent, String outer) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
				? app.getResources().getResourceEntryName(v.getId()) : "";
		if (id.isEmpty() && (v instanceof AdapterView || v instanceof EditText))
			id = outer;
		String line = null;
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !id.isEmpty() || v instanceof EditText))
			line = (v instanceof EditText ? "[edit] " : v.isClickable() ? "[tap] " : "") + "\"" + ((TextView) v).getText() + "\"";
		else if (v instanceof AbsListView || v instanceof android.widget.ExpandableListView)
			line = "[list] " + ((AdapterView<?>) v).getCount() + " rows";
		else if (v instanceof ImageView && !id.isEmpty())
			line = "[image]";
		else if (!id.isEmpty() && v.isClickable())
			line = "[tap]";
		if (line != null) {
			sb.append(indent).append(id.isEmpty() ? "" : id + " ").append(line).append('\n');
			indent += "  ";
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				int pos = list.getFirstVisiblePosition() + i;
				String n = "" + pos;
				if (list instanceof ExpandableListView) {
					long packed = ((ExpandableListView) list).getExpandableListPosition(pos);
					n = ExpandableListView.getPackedPositionGroup(packed) + (ExpandableListView.getPackedPositionType(packed)
							== ExpandableListView.PACKED_POSITION_TYPE_CHILD ? "." + ExpandableListView.getPackedPositionChild(packed) : "");
				}
				sb.append(indent).append('#').append(n).append('\n');
				dump(list.getChildAt(i), sb, indent + "  ", id);
			}
		} else if (v instanceof android.support.v4.view.ViewPager) {
			// only the page on show
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
			for (Object item : (List<?>) ReflectionHelpers.getField(pager, "mItems"))
				if ((int) ReflectionHelpers.getField(item, "position") == pager.getCurrentItem())
					for (int i = 0; i < pager.getChildCount(); i++)
						if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), ReflectionHelpers.getField(item, "object")))
							dump(pager.getChildAt(i), sb, indent, id.isEmpty() ? outer : id);
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), sb, indent, id.isEmpty() ? outer : id);
	}
}
