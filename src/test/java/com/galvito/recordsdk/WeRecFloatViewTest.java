/*
 * Tests WeRecFloatView, a shared instance that places floating record controls over a game: a tv
 * icon or a small window, a menu, and a timer window, all held in static fields of
 * FloatWindowHelper. Recording goes through YmtxRecordSDK, which writes a sample clip into the
 * record folder; stopping opens the player or the crop screen for the new file, and one test
 * checks the GameServer upload. Each test calls onCreate and then initRecordView with 0 for the tv
 * icon or 1 for the small window. tearDown stops the service while an activity is still attached
 * and destroys the views, so state does not carry into the next test.
 */
package com.galvito.recordsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.fendedex.stub.GameServer;
import com.ymtx.dynamicload.DLProxyActivity;
import com.ymtx.recordsdk.YmtxRecordSDK;
import com.ymtx.recordsdk.WeRecNatives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import unnamed.FloatWindowHelper;
import unnamed.PreferenceChangeListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CompletingMediaScanner.class, WeRecNatives.class}, instrumentedPackages = {"com.galvito.recordsdk", "unnamed"})
public class WeRecFloatViewTest {

	private Activity game;
	// One instance is shared by every test, which is why tearDown has to undo all of its state.
	private final WeRecFloatView rec = WeRecFloatView.getInstance();

	@Before
	public void setUp() throws Exception {
		// Plenty of free storage is registered so recording is allowed by default. The low-storage
		// test lowers it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes the recorder produce the 8-second clip in the game's record folder.
		YmtxRecordSDK.setSample(sample("/video/clip8s.mp4"), WeRecFloatView.getRecordPath(game));
	}

	@After
	public void tearDown() {
		// The service is stopped only while an activity is still set. onDestroy always runs, and
		// the looper is then idled so posted removals complete.
		if (WeRecFloatView.getActivity(rec) != null) {
			rec.stopWeRecService();
		}
		rec.onDestroy();
		idle();
	}

	private static File sample(String name) throws Exception {
		return new File(WeRecFloatViewTest.class.getResource(name).toURI());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, float x, float y, int action) {
		// Every event uses 0 as both downTime and eventTime, so a down/up pair counts as a tap
		// with no elapsed time.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
	}

	private static void tap(View v) {
		touch(v, 20, 300, MotionEvent.ACTION_DOWN);
		touch(v, 20, 300, MotionEvent.ACTION_UP);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return game.getString(id);
	}

	@Test
	public void tvIconMenuRecordStopOpensPlayerAndUploads() throws Exception {
		GameServer.start();
		// This device id must show up in the upload fields checked at the end.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
		rec.onCreate(game);
		rec.initRecordView(game, 0);
		assertTrue(new File(WeRecFloatView.getRecordPath(game)).isDirectory());
		assertTrue(new File(WeRecFloatView.getPluginPath(game) + game.getPackageName()).isDirectory());
		FloatWindowTvView tv = FloatWindowHelper.tvView;
		assertNotNull(tv.getParent());

		// drag to the right half: snaps to the right edge, no menu
		int width = game.getResources().getDisplayMetrics().widthPixels;
		touch(tv, 10, 300, MotionEvent.ACTION_DOWN);
		touch(tv, width - 100, 300, MotionEvent.ACTION_MOVE);
		touch(tv, width - 100, 300, MotionEvent.ACTION_UP);
		// After the drag, the icon's window x snaps to the screen width minus 10.
		assertEquals(width - 10, FloatWindowHelper.tvWindowParams.x);
		assertNull(FloatWindowHelper.rightBigView);

		// A tap removes the icon and opens the menu. The menu's record button then replaces the
		// menu with the timer window and starts recording.
		tap(tv);
		assertNull(FloatWindowHelper.tvView);
		assertNotNull(FloatWindowHelper.leftBigView.getParent());
		FloatWindowHelper.leftBigView.findViewById(R.id.btn_float_record).performClick();
		FloatWindowRecordView record = FloatWindowHelper.recordView;
		assertNotNull(record.getParent());
		assertNull(FloatWindowHelper.leftBigView);
		assertTrue(YmtxRecordSDK.isRecording());

		// Waits real time so the timer label shows at least one elapsed second.
		Thread.sleep(1600);
		idle();
		assertTrue(((TextView) record.findViewById(R.id.iv_float_time)).getText().toString().matches("00:0[1-9]"));
		// A stop tap before the minimum length is refused with action_record_short, and recording
		// continues.
		tap(record);
		assertEquals(text(R.string.action_record_short), toast());
		assertTrue(YmtxRecordSDK.isRecording());

		// Advancing the clock past the minimum lets the next tap stop recording. The timer gives
		// way to the small window, and the player opens on the file.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		tap(record);
		assertFalse(YmtxRecordSDK.isRecording());
		assertNull(FloatWindowHelper.recordView);
		assertNotNull(FloatWindowHelper.smallView.getParent());
		idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
		File video = new File(opened.getStringExtra("path"));
		assertTrue(video.isFile());
		// The upload must carry the file name, game id 10100, an 8000 ms duration, the device id,
		// and the exact file bytes.
		assertEquals(10100, opened.getIntExtra("game_id", 0));
		// The upload happens on another thread, so this polls for up to about 5 s.
		for (int i = 0; i < 100 && GameServer.uploads().isEmpty(); i++)
			Thread.sleep(50);
		Map<String, Object> upload = GameServer.uploads().get(0);
		assertEquals(List.of(video.getName(), "10100", "8000", "device-1"),
				List.of(upload.get("name"), upload.get("game_id"), upload.get("duration"), upload.get("device")));
		assertArrayEquals(Files.readAllBytes(video.toPath()), (byte[]) upload.get("bytes"));
	}

	@Test
	public void pluginCopiedAtStartOpensFromEachButton() throws Exception {
		// checkActivities makes starting an unresolved activity fail, so the buttons must go
		// through DLProxyActivity and the copied plugin.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the video app is not installed
		rec.onCreate(game);
		rec.initRecordView(game, 1);
		File apk = new File(WeRecFloatView.getPluginPath(game) + game.getPackageName(), "plugin.apk");
		// The plugin apk is copied in the background after start, so this waits until the file has
		// content.
		for (int i = 0; i < 100 && apk.length() == 0; i++)
			Thread.sleep(50);
		Intent video = new Intent(game, VideoPlayerActivity.class).putExtra("path", sample("/video/clip8s.mp4").getPath());
		View[] buttons = { FloatWindowHelper.smallView.findViewById(R.id.iv_float_tuoluo),
				Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get().findViewById(R.id.iv_my_video),
				Robolectric.buildActivity(VideoCropActivity.class, video.setClass(game, VideoCropActivity.class)).setup()
						.get().findViewById(R.id.iv_share_video) };
		// The first two buttons open the plugin's main screen, and the share button opens its tag
		// screen.
		String[] opens = { "YxtlMainActivity", "YxtlMainActivity", "VideoTagActivity" };
		for (int i = 0; i < 3; i++) {
			buttons[i].performClick();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(DLProxyActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("com.galvito.video." + opens[i], started.getStringExtra(DLProxyActivity.EXTRA_CLASS));
			assertEquals(apk.getPath(), started.getStringExtra("extra.dex.path"));
			assertTrue(apk.getPath().startsWith(game.getFilesDir().getPath())); // not on shared storage
		}
		// With the plugin file gone, the button shows install_notify instead of starting anything.
		apk.delete();
		buttons[0].performClick();
		assertEquals(text(R.string.install_notify), toast());
	}

	@Test
	public void smallWindowRecordsInPlaceAndOpensCropForLongVideo() throws Exception {
		// The long sample makes a stop open the crop screen rather than the player.
		YmtxRecordSDK.setSample(sample("/sample_long.mp4"), WeRecFloatView.getRecordPath(game));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rec.onCreate(game);
		rec.initRecordView(game, 1);
		FloatWindowSmallView small = FloatWindowHelper.smallView;
		View button = small.findViewById(R.id.iv_float_record);
		View tuoluo = small.findViewById(R.id.iv_float_tuoluo);

		button.performClick();
		assertTrue(YmtxRecordSDK.isRecording());
		// While recording, the tuoluo button is refused with notice_stop_rec.
		tuoluo.performClick();
		assertEquals(text(R.string.notice_stop_rec), toast());
		button.performClick();
		assertEquals(text(R.string.action_record_short), toast());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		button.performClick();
		assertFalse(YmtxRecordSDK.isRecording());
		// The small window records in place, so the same view instance stays after stopping.
		assertSame(small, FloatWindowHelper.smallView);
		idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoCropActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("path").startsWith(WeRecFloatView.getRecordPath(game)));

		// no video from the recorder; then the 10-minute limit stops a recording
		YmtxRecordSDK.setSample(null, null);
		// With no sample set, the recorder produces no file, and stopping gives record_failed2.
		button.performClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		button.performClick();
		assertEquals(text(R.string.record_failed2), toast());
		button.performClick();
		// autoStopTask is run directly through reflection instead of waiting out the limit. It
		// must clear both the recorder's state and the window's own recording flag.
		Field task = FloatWindowSmallView.class.getDeclaredField("autoStopTask");
		task.setAccessible(true);
		((Runnable) task.get(small)).run();
		idle();
		assertFalse(YmtxRecordSDK.isRecording());
		assertFalse(FloatWindowSmallView.isRecording(small));
	}

	@Test
	public void lowStorageRefusesAndPhoneCallStops() throws Exception {
		rec.onCreate(game);
		rec.initRecordView(game, 0);
		tap(FloatWindowHelper.tvView);
		View menuRecord = FloatWindowHelper.leftBigView.findViewById(R.id.btn_float_record);
		// 40959 available blocks is refused with check_sdcard2, while 40960 below is accepted, so
		// 40960 available blocks is the lowest count that allows recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 40959);
		menuRecord.performClick();
		assertEquals(text(R.string.check_sdcard2), toast());
		assertNull(FloatWindowHelper.recordView);
		assertFalse(YmtxRecordSDK.isRecording());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 40960);
		menuRecord.performClick();
		assertTrue(YmtxRecordSDK.isRecording());
		// A ringing call state plus a PHONE_STATE broadcast stops recording and opens the player
		// on what was recorded.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		game.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		assertFalse(YmtxRecordSDK.isRecording());
		assertEquals(VideoPlayerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceBindsWithTheGameAndWindowsFollowIt() {
		rec.onCreate(game);
		rec.initRecordView(game, 1);
		// Binding to FloatViewService is routed to this service's binder, so bound and unbound
		// connections can be counted.
		FloatViewService service = Robolectric.setupService(FloatViewService.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.setComponentNameAndServiceForBindService(new ComponentName(game, FloatViewService.class),
				service.onBind(null));
		rec.startWeRecService();
		idle();
		assertEquals(FloatViewService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(1, app.getBoundServiceConnections().size());
		// onPause unbinds and onResume binds again, leaving exactly one connection at each step.
		rec.onPause();
		assertEquals(1, app.getUnboundServiceConnections().size());
		assertEquals(0, app.getBoundServiceConnections().size());
		rec.onResume();
		assertEquals(1, app.getBoundServiceConnections().size());

		View small = FloatWindowHelper.smallView;
		// The hide and show calls toggle the small window, and the service's unbind and rebind do
		// the same once the looper runs.
		rec.invorkHideFloatView();
		assertEquals(View.GONE, small.getVisibility());
		rec.invorkShowFloatView();
		assertEquals(View.VISIBLE, small.getVisibility());
		service.onUnbind(null);
		idle();
		assertEquals(View.GONE, small.getVisibility());
		service.onRebind(null);
		idle();
		assertEquals(View.VISIBLE, small.getVisibility());

		// After the stop, onPause has no binding left. onDestroy then removes the small window
		// from its parent and clears the static reference.
		rec.stopWeRecService();
		assertEquals(FloatViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		rec.onPause();
		assertEquals(0, app.getBoundServiceConnections().size());
		rec.onDestroy();
		assertNull(small.getParent());
		assertNull(FloatWindowHelper.smallView);
	}

	@Test
	public void shakeVibratesAndTogglesRecording() {
		// Shake control works only when KEY_SHAKE is set in the default preferences.
		PreferenceManager.getDefaultSharedPreferences(game).edit()
				.putBoolean(PreferenceChangeListener.KEY_SHAKE, true).commit();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		rec.onCreate(game);
		rec.initRecordView(game, 0);
		rec.onResume();
		float[] strong = {30f, 0f, 0f};
		float[] weak = {20f, 0f, 0f};
		// A strong reading followed by a weak one does not start recording. The next strong
		// reading does, and it vibrates.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, strong).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, weak).build());
		assertNull(FloatWindowHelper.recordView);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, strong).build());
		idle();
		assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNotNull(FloatWindowHelper.recordView);
		assertTrue(YmtxRecordSDK.isRecording());

		// Past the minimum length, two strong readings stop recording and bring back the small
		// window. onStop then unregisters every sensor listener.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		for (int i = 0; i < 2; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, strong).build());
		}
		idle();
		assertFalse(YmtxRecordSDK.isRecording());
		assertNotNull(FloatWindowHelper.smallView);
		rec.onStop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void rendererDrawsAndHooksTheRecorder() {
		WeRecCocos2dxRender render = new WeRecCocos2dxRender();
		// The renderer passes the surface size to the recorder on surface change. getSizes reports
		// the set screen size followed by the surface size.
		render.setScreenWidthAndHeight(800, 480);
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 800, 480);
		assertEquals(800, YmtxRecordSDK.getWidth());
		assertEquals(480, YmtxRecordSDK.getHeight());
		assertArrayEquals(new int[] {800, 480, 800, 480}, render.getSizes());
		render.onDrawFrame(null);
		YmtxRecordSDK.startRecording();
		render.onDrawFrame(null);
		render.onDrawFrame(null);
		// All three frames are drawn, but only the two drawn after startRecording reach the
		// recorder.
		assertEquals(3, render.getFrames());
		assertEquals(2, YmtxRecordSDK.getFrames());
		YmtxRecordSDK.stopRecording();
	}
}
