/*
 * Runs the app as an interactive session: main runs this class under JUnit, and run() launches the
 * main activity through Driver, then turns each stdin line into a Driver call. After every command
 * it echoes what is new in the server log, the toasts and the intents sent outside, then prints
 * the screen as a prompt.
 */
package com.rentavel.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.rentavel.app.ui.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric launches ui.MainActivity with AppContext as the
 * application, prints what each screen shows and takes the user's taps and typing from stdin
 * (run by ./start; see README). It also plays the phone's and the other apps' part: calls ring, and
 * an app asked for a result (a picture) answers with a file.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String HELP = "commands: tap ID | type ID TEXT | item ID N | long ID N | hold ID SECONDS | swipe | yes | no | back"
			+ " | wait SECONDS | result FILE | ring NUMBER | idle | quit   (ID#N: the ID in row N of a list; type - TEXT: the edit field)";

	public static void main(String[] args) {
		org.junit.runner.Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit status is 0 only when the test passed; failure traces are printed first.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Driver d = new Driver();
		// Reading the log from this offset on echoes only lines written after launch.
		long logAt = Driver.SERVER_LOG.length();
		d.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(d.app, MainActivity.class)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		int toasts = 0;
		int outside = 0;
		System.out.println(HELP);
		// The first pass uses an empty line, so the first screen prints before any input; end of
		// input ends the loop.
		for (String line = ""; line != null; line = in.readLine()) {
			// A limit of 3 keeps TEXT whole: "type name a b" gives w[2] = "a b".
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "": break;
				case "tap": d.tap(w[1]); break;
				case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
				case "item": d.item(w[1], w[2]); break;
				case "long": d.longItem(w[1], w[2]); break;
				case "hold": d.hold(w[1], Double.parseDouble(w[2])); break;
				case "swipe": d.swipe(); break;
				case "yes": d.dialog(AlertDialog.BUTTON_POSITIVE); break;
				case "no": d.dialog(AlertDialog.BUTTON_NEGATIVE); break;
				case "back": d.back(); break;
				case "wait": d.pump((long) (Double.parseDouble(w[1]) * 1000)); break;
				// Everything after "result " is the path, so paths with spaces survive.
				case "result": d.result(new File(line.trim().substring(7).trim())); break;
				case "ring": d.ring(TelephonyManager.CALL_STATE_RINGING, w[1]); break;
				case "idle": d.ring(TelephonyManager.CALL_STATE_IDLE, null); break;
				case "quit": return;
				default: System.out.println(HELP);
				}
				d.pump(1000);
			} catch (Throwable e) {
				System.out.println("! " + e);
			}
			if (d.top() == null)
				return;
			try (RandomAccessFile log = new RandomAccessFile(Driver.SERVER_LOG, "r")) {
				log.seek(logAt);
				// readLine turns each byte into one char, so re-encoding as ISO-8859-1 and
				// decoding as UTF-8 restores multibyte text.
				for (String s; (s = log.readLine()) != null;)
					System.out.println("server: " + new String(s.getBytes("ISO-8859-1"), "UTF-8"));
				logAt = log.getFilePointer();
			}
			// The counters keep their place across passes, so each toast and intent prints once.
			for (; toasts < d.toasts().size(); toasts++)
				System.out.println("toast: " + d.toasts().get(toasts));
			for (; outside < d.outside.size(); outside++) {
				Intent i = d.outside.get(outside);
				System.out.println("sent to another app: " + i.getAction() + (i.getData() != null ? " " + i.getDataString() : "")
						+ (i.getExtras() != null ? " " + i.getExtras() : ""));
			}
			System.out.print(d.screen() + "> ");
			System.out.flush();
		}
	}
}
