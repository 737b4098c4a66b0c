/*
 * Drives the recorder's float window through one recording on Robolectric and prints what each
 * step leaves on screen. run prepares the device, starts GameServer and builds RecordGame, then
 * taps views found through windows() and reports with show. windows() reads the views the
 * WindowManager shadow holds and keeps those whose class name starts with com.galvito. show idles
 * the main looper, lists those windows, prints a toast only if the count has grown since the last
 * call, and drains the started-activity intents. Posted UI work is seen only after show or idle
 * has run the main looper.
 */
package com.galvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;
import com.galvito.recordsdk.CompletingMediaScanner;
import com.galvito.recordsdk.WeRecFloatView;
import com.ymtx.recordsdk.YmtxRecordSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Map;

/**
 * Start: the example game on Robolectric with the recorder's float window. It taps the TV icon, the menu's
 * record button, records for 6 s, taps to stop and prints what shows: windows, toasts, started activities, the
 * upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompletingMediaScanner.class)
public class StartRecordExample {

	/**
	 * Set at the start of run; windows() and show read it, so they work only after that.
	 */
	private Application app;
	/**
	 * The toast count at the last show, so each show prints only a toast shown since then.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the device: 1 GB free; the recorder stand-in "records" the sample video
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		YmtxRecordSDK.setSample(new File(getClass().getResource("/video/clip8s.mp4").toURI()),
				WeRecFloatView.getRecordPath(app));
		// the phone's device id, which the upload of a recording needs; the game's server takes the upload
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("example-device");
		GameServer.start();

		ActivityController<RecordGame> game = Robolectric.buildActivity(RecordGame.class).setup();
		show("game started");
		System.out.println("  record folder " + WeRecFloatView.getRecordPath(app) + " exists: "
				+ new File(WeRecFloatView.getRecordPath(app)).isDirectory());
		System.out.println("  service started: " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());

		// Index 0 throws if no view under com.galvito has been added to the window manager.
		tap(windows()[0]);
		show("tapped the TV icon");
		windows()[0].findViewById(R.id.btn_float_record).performClick();
		show("tapped Record in the menu");
		// The record view is taken once and reused, so the later taps and time reads all go to
		// that same view even if windows() changes.
		View record = windows()[0];
		// Each second sleeps in real time and then idles the main looper, so posted updates to the
		// time text have run before it is read.
		for (int s = 1; s <= 6; s++) {
			Thread.sleep(1000);
			idle();
			System.out.println("  recording, time shows " + ((TextView) record.findViewById(R.id.iv_float_time)).getText());
			// The tap at 2 s comes mid-recording; the tap after the loop, at 6 s, is the one that
			// stops the recording.
			if (s == 2) {
				tap(record);
				show("tapped the record window after 2 s");
			}
		}
		tap(record);
		show("tapped the record window after 6 s");
		// Polls up to 100 times at 50 ms, so about 5 s, for an upload to reach GameServer; if none
		// arrives, the loop below prints nothing.
		for (int i = 0; i < 100 && GameServer.uploads().isEmpty(); i++)
			Thread.sleep(50);
		for (Map<String, Object> upload : GameServer.uploads())
			System.out.println("  uploaded to the game's server: " + upload.get("name") + ", "
					+ ((byte[]) upload.get("bytes")).length + " bytes, device " + upload.get("device"));

		// Runs the rest of the lifecycle so RecordGame's onPause, onStop and onDestroy reach
		// WeRecFloatView; show then lists the windows that remain.
		game.pause().stop().destroy();
		show("game closed");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down and up at the same point (20, 300) with event time 0, so the view receives a tap with
	 * no movement.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 300, 0));
	}

	private View[] windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		return shadow.getViews().stream().filter(v -> v.getClass().getName().startsWith("com.galvito"))
				.toArray(View[]::new);
	}

	private void show(String step) {
		idle();
		System.out.println("== " + step);
		for (View view : windows()) {
			System.out.println("  window: " + view.getClass().getSimpleName()
					+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		// shownToastCount counts every toast of the test, so comparing it with toasts tells
		// whether any appeared since the last show; only the latest text is printed even if
		// several did.
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		toasts = ShadowToast.shownToastCount();
		// getNextStartedActivity removes each intent it returns, so this loop drains the queue and
		// the next show prints only newer starts; game_id prints 0 when the extra is missing.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("  activity started: " + intent.getComponent().getShortClassName() + " path="
					+ intent.getStringExtra("path") + " game_id=" + intent.getIntExtra("game_id", 0));
		}
	}
}
