/*
 * Implements a draggable floating overlay that starts and stops a screen recording through the
 * recording SDK, shows the elapsed time, and passes the finished file to the media scanner.
 * Creating the view starts a recording. Taps, toggleRecord and stopRecord run a stop path that
 * stops the SDK, cancels both timers, unregisters the phone-state receiver and posts
 * UiHandler.STOPPED to the main-thread handler. A ringing call posts UiHandler.STOP, and a
 * ten-minute one-shot timer runs an AutoStopTask. Helper tasks and handlers read and write the
 * view's private state through the static accessors, and the window parameters object is shared
 * through FloatWindowHelper.recordWindowParams.
 */
package com.galvito.recordsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AutoStopTask;
import unnamed.FloatWindowHelper;
import unnamed.HideRunnable;
import unnamed.RecordCallback;
import unnamed.RecordStore;
import unnamed.RecordTimerTask;
import unnamed.ResourceUtil;
import unnamed.ScanCompletedListener;
import unnamed.UiHandler;
import unnamed.UploadTask;
import unnamed.VideoInfo;

public class FloatWindowRecordView extends LinearLayout {

	/**
	 * Static, so one counter is shared by every instance; stopTimer resets it to 0 and other code
	 * sets it through setElapsedSeconds.
	 */
	private static int elapsedSeconds = 0;
	/**
	 * Finger offset inside the view at ACTION_DOWN, subtracted from raw screen coordinates so a
	 * drag keeps the same point of the view under the finger.
	 */
	private float touchDownX;
	private float touchDownY;
	private float rawX;
	private float rawY;
	private float moveRawY;

	private boolean isMoved = false;
	/**
	 * True when the last touch-down was beyond 250 px from the left edge, or after a snap to the
	 * right edge.
	 */
	private boolean isRightSide = false;

	/**
	 * Raw Y, already shifted by the status bar height, of the last accepted move; the next move
	 * must differ from it by more than 5 px to count as vertical travel.
	 */
	private float lastRawY = 0;

	private Handler uiHandler = null;

	private boolean isRecording = false;
	/**
	 * Wall-clock start of the current recording, used to refuse a stop within the first 5000 ms.
	 */
	private long recordStartTime = 0;

	private Timer timer = null;
	private TimerTask timerTask = null;

	private Timer autoStopTimer = null;
	private TimerTask autoStopTask = null;

	private RecordCallback recorder = null;
	private ImageView recordView;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
	private Context hostContext;
	private TextView timeText;

	/**
	 * Taken from the application context, so position updates do not depend on the host activity's
	 * window.
	 */
	private WindowManager windowManager = (WindowManager) getContext().getApplicationContext()
			.getSystemService(Context.WINDOW_SERVICE);

	private PhoneStateReceiver receiver;

	private String videoPath;

	private WindowManager.LayoutParams layoutParams;

	/**
	 * Window position handed to FloatWindowHelper.createSmallWindow when this record window is
	 * replaced by the small window.
	 */
	private float downWindowX;
	private float downWindowY;

	private int gameId;

	private Handler mainHandler;

	private long recordedDuration;
	private Runnable hideRunnable = new HideRunnable(this);

	/**
	 * Time of the last window rebuild, which throttles cleanupAndUpdate to one run per second.
	 */
	private long lastCleanupTime = 0;

	public FloatWindowRecordView(Context context, float startX, float startY, String savePath) {
		super(context);

		// Created once and then reused, so every record window writes to the same parameters
		// object held by the helper.
		if (FloatWindowHelper.recordWindowParams == null) {
			FloatWindowHelper.recordWindowParams = new WindowManager.LayoutParams();
		}
		layoutParams = FloatWindowHelper.recordWindowParams;

		hostContext = context;

		isMoved = false;
		isRightSide = false;

		videoPath = savePath;

		LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(getContext(), "layout", "float_window_record"),
				this);
		// 设置悬浮窗口参数
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys and focus stay with the app underneath; touches outside the
		// window are reported, and the screen stays on while it is shown.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
		// which is what updateLayoutPosition computes.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		Log.d("View", "---- view ---- "+startX + " " + startY );
		layoutParams.x = (int) startX;
		layoutParams.y = (int) startY;
		downWindowX = startX;
		downWindowY = startY;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		timeText = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "iv_float_time"));
		recordView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "iv_float_record_view"));

		gameId = gameId;
		mainHandler = new Handler(Looper.getMainLooper());

		recordedDuration = 0;

		// isRecording is false on a new instance, so construction starts recording: end icon, SDK
		// start, callback, the 500 ms display timer, the ten-minute auto-stop timer and the
		// phone-state receiver.
		if (!isRecording) {
			recordView.setBackgroundResource(ResourceUtil.getResourceId(getContext(), "drawable", "end_record"));
			YmtxRecordSDK.setSupportColor(ResourceUtil.getSupportColor());
			recorder = RecordCallback.getInstance();
			recorder.onRecordStart();
			YmtxRecordSDK.startRecording();

			recordStartTime = System.currentTimeMillis();
			startTimer();
			startAutoStopTimer();
			receiver = new PhoneStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PHONE_STATE");
			// Highest priority so this receiver is among the first to get ordered PHONE_STATE
			// broadcasts.
			intentFilter.setPriority(Integer.MAX_VALUE);
			hostContext.registerReceiver(receiver, intentFilter);
		} else {
			// stop recording
			if (System.currentTimeMillis() - recordStartTime < 5000) {
				Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "action_record_short"),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				recordView.setBackgroundResource(ResourceUtil.getResourceId(hostContext, "drawable", "start_record"));
				videoPath = YmtxRecordSDK.stopRecording();
				recorder.onRecordStop();
				recorder = null;
				stopTimer();
				cancelAutoStopTimer();
				sendStateMessage(UiHandler.STOPPED);
				Log.d("record", "videoPath: " + videoPath);
				if (videoPath != null) {
					scanFile(new File(videoPath));
					mainHandler.postDelayed(hideRunnable, 800);
				} else {
					Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "record_failed2"),
							Toast.LENGTH_LONG).show();
				}

				if (receiver != null) {
					hostContext.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}
		isRecording = !isRecording;

		// Created last, so sendStateMessage drops any message sent before this point.
		uiHandler = new UiHandler(this, Looper.getMainLooper());
	}

	/**
	 * Throttled to one run per second: removes the small, menu and record windows and recreates
	 * the small window at the given point. For example, a second call 400 ms after the first does
	 * nothing. System.gc is only a hint to the runtime.
	 */
	private void cleanupAndUpdate(float upX, float upY) {
		if (System.currentTimeMillis() - lastCleanupTime >= 1000) {
			lastCleanupTime = System.currentTimeMillis();
			FloatWindowHelper.removeSmallWindow(getContext());
			FloatWindowHelper.removeMenuWindow(getContext());
			FloatWindowHelper.removeRecordWindow(getContext());
			System.gc();
			FloatWindowHelper.createSmallWindow(getContext(), upX, upY, gameId);
		}
	}

	/**
	 * Looks up the stopped recording by path in RecordStore and shows a failure toast if there is
	 * no entry. Videos up to 10000 ms open in VideoPlayerActivity and longer ones in
	 * VideoCropActivity, both with the path and game id. When upload is enabled and the device id
	 * is not null, an UploadTask runs on a new thread.
	 */
	public static void openRecordedVideo(FloatWindowRecordView record) {
		RecordStore recordDb = new RecordStore(record.hostContext);
		VideoInfo video = recordDb.findByPath(record.videoPath);
		if (video == null) {
			Toast.makeText(record.hostContext, ResourceUtil.getResourceId(record.hostContext, "string", "record_failed"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A game id of 0 falls back to the stored "game_id" value, or 10100 if none is stored.
		if (record.gameId == 0) {
			record.gameId = ResourceUtil.getInt(record.hostContext, "game_id", 10100);
		}

		// Exactly 10000 ms still opens the player; 10001 ms opens the crop screen.
		if (video.getDuration() <= 10 * 1000) {
			Intent preview = new Intent(record.hostContext, VideoPlayerActivity.class);
			// Needed because hostContext may not be an activity, and starting an activity from a
			// non-activity context requires a new task.
			preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			preview.putExtra("path", record.videoPath);
			preview.putExtra("game_id", record.gameId);
			record.hostContext.startActivity(preview);
		} else {
			Intent preview = new Intent(record.hostContext, VideoCropActivity.class);
			preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			preview.putExtra("path", record.videoPath);
			preview.putExtra("game_id", record.gameId);
			record.hostContext.startActivity(preview);
		}

		if (ResourceUtil.isUploadEnabled(record.hostContext)) {
			long duration = video.getDuration();
			TelephonyManager telMgr = (TelephonyManager) record.hostContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telMgr.getDeviceId();
			// getDeviceId can return null, for example on devices without telephony; the upload is
			// skipped then.
			if (deviceId != null) {
				new Thread(new UploadTask(record, deviceId, duration)).start();
			}
		}
	}

	// Accessors used by the helper tasks and handlers
	public static void requestCleanupAndUpdate(FloatWindowRecordView record, float upX, float upY) {
		record.cleanupAndUpdate(upX, upY);
	}

	public static void setRecordedDuration(FloatWindowRecordView record, long duration) {
		record.recordedDuration = duration;
	}

	public static void clearReceiver(FloatWindowRecordView record, PhoneStateReceiver phoneReceiver) {
		record.receiver = null;
	}

	public static void scanVideoFile(FloatWindowRecordView record, File video) {
		record.scanFile(video);
	}

	public static void setVideoPath(FloatWindowRecordView record, String path) {
		record.videoPath = path;
	}

	public static void clearRecorder(FloatWindowRecordView record, RecordCallback callback) {
		record.recorder = null;
	}

	public static void setRecording(FloatWindowRecordView record, boolean recording) {
		record.isRecording = recording;
	}

	public static ImageView getRecordView(FloatWindowRecordView record) {
		return record.recordView;
	}

	public static void setElapsedSeconds(int seconds) {
		elapsedSeconds = seconds;
	}

	public static Context getHostContext(FloatWindowRecordView record) {
		return record.hostContext;
	}

	public static long getRecordedDuration(FloatWindowRecordView record) {
		return record.recordedDuration;
	}

	public static int getElapsedSeconds() {
		return elapsedSeconds;
	}

	public static TextView getTimeText(FloatWindowRecordView record) {
		return record.timeText;
	}

	public static SimpleDateFormat getTimeFormat(FloatWindowRecordView record) {
		return record.timeFormat;
	}

	public static boolean isRecording(FloatWindowRecordView record) {
		return record.isRecording;
	}

	public static RecordCallback getRecorder(FloatWindowRecordView record) {
		return record.recorder;
	}

	public static void stopRecordTimer(FloatWindowRecordView record) {
		record.stopTimer();
	}

	public static String getVideoPath(FloatWindowRecordView record) {
		return record.videoPath;
	}

	public static PhoneStateReceiver getReceiver(FloatWindowRecordView record) {
		return record.receiver;
	}

	public static void cancelAutoStop(FloatWindowRecordView record) {
		record.cancelAutoStopTimer();
	}

	public static float getDownWindowX(FloatWindowRecordView record) {
		return record.downWindowX;
	}

	public static float getDownWindowY(FloatWindowRecordView record) {
		return record.downWindowY;
	}

	public static int getGameId(FloatWindowRecordView record) {
		return record.gameId;
	}

	/**
	 * The media scanner indexes the file asynchronously as video/mp4 and reports completion to
	 * ScanCompletedListener on another thread.
	 */
	private void scanFile(File video) {
		MediaScannerConnection.scanFile(hostContext, new String[] { video.getAbsolutePath() },
				new String[] { "video/mp4" }, new ScanCompletedListener(this));
	}

	/**
	 * Starts or stops recording from outside the touch path. A start needs at least 160 MiB free.
	 * A stop is refused within 5000 ms of the start, and a successful stop also replaces this
	 * window with the small window at downWindowX and downWindowY.
	 */
	public final void toggleRecord() {
		if (recordView == null) {
			return;
		}
		// Free space in MiB, computed in long so the block product cannot overflow int. Example:
		// 40960 blocks of 4096 bytes is 167772160 bytes, which is 160 MiB and just passes;
		// anything below 160 MiB refuses to start; a recording can always be stopped.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableSize = availableBlocks * blockSize;
		availableSize = availableSize / 1024 / 1024;
		if (!isRecording && availableSize < 160) {
			Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "check_sdcard2"), Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The start sequence matches the touch path: icon, SDK start, start time, display timer,
		// callback, auto-stop timer, then the phone receiver.
		if (!isRecording) {
			recordView.setBackgroundResource(ResourceUtil.getResourceId(hostContext, "drawable", "end_record"));
			recorder = RecordCallback.getInstance();
			YmtxRecordSDK.startRecording();
			recordStartTime = System.currentTimeMillis();
			startTimer();
			recorder.onRecordStart();
			startAutoStopTimer();
			receiver = new PhoneStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PHONE_STATE");
			intentFilter.setPriority(Integer.MAX_VALUE);
			hostContext.registerReceiver(receiver, intentFilter);
		} else {
			// stop recording
			if (System.currentTimeMillis() - recordStartTime < 5000) {
				Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "action_record_short"),
						Toast.LENGTH_SHORT).show();
				// Returning here skips the final flip, so isRecording stays true and the user can
				// retry after 5 s.
				return;
			} else {
				recordView.setBackgroundResource(ResourceUtil.getResourceId(hostContext, "drawable", "start_record"));
				videoPath = YmtxRecordSDK.stopRecording();
				recorder.onRecordStop();
				recorder = null;
				stopTimer();
				cancelAutoStopTimer();
				sendStateMessage(UiHandler.STOPPED);
				if (videoPath != null) {
					scanFile(new File(videoPath));
					// hideRunnable runs on the main thread 800 ms later, after the stop has been
					// processed.
					mainHandler.postDelayed(hideRunnable, 800);
				} else {
					Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "record_failed2"),
							Toast.LENGTH_LONG).show();
				}

				if (receiver != null) {
					hostContext.unregisterReceiver(receiver);
					receiver = null;
				}
				// The small window is created before this one is removed, so one overlay is always
				// on screen.
				FloatWindowHelper.createSmallWindow(getContext(), downWindowX, downWindowY, gameId);
				FloatWindowHelper.removeRecordWindow(getContext());
			}

		}

		isRecording = !isRecording;
	}

	/**
	 * Runs RecordTimerTask after 10 ms and then every 500 ms. A cancelled Timer or TimerTask
	 * cannot be scheduled again, which is why stopTimer nulls both fields and a new pair is built
	 * here.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new RecordTimerTask(this);
		}

		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 10, 500);
		}
	}

	/**
	 * Cancels the timer and its task and resets the shared elapsed counter to 0 for the next
	 * recording.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		elapsedSeconds = 0;
	}

	/**
	 * One-shot task 600000 ms (ten minutes) after the start; cancelAutoStopTimer must run on every
	 * stop path, or a later recording could be hit by an old task.
	 */
	private void startAutoStopTimer() {
		if (autoStopTimer == null) {
			autoStopTimer = new Timer();
		}

		if (autoStopTask == null) {
			autoStopTask = new AutoStopTask(this);
		}

		if (autoStopTimer != null && autoStopTask != null) {
			autoStopTimer.schedule(autoStopTask, 600 * 1000);
		}
	}

	private void cancelAutoStopTimer() {
		if (autoStopTimer != null) {
			autoStopTimer.cancel();
			autoStopTimer = null;
		}
		if (autoStopTask != null) {
			autoStopTask.cancel();
			autoStopTask = null;
		}
	}

	/**
	 * Converts raw coordinates to window space by subtracting the status bar height, taken as the
	 * top of the visible frame. DOWN stores the finger offset, MOVE drags, and UP either snaps to
	 * the nearest side or toggles recording. It always returns true, so the view consumes the
	 * whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		rawX = event.getRawX();
		// For example, a raw Y of 300 with a 50 px status bar gives 250, matching layoutParams.y
		// space.
		rawY = event.getRawY() - statusBarHeight;

		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			lastRawY = rawY;
			isMoved = false;
			if (rawX > 250) {
				isRightSide = true;
			} else {
				isRightSide = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			event.getRawX();
			moveRawY = event.getRawY() - statusBarHeight;
			// Drags when the finger is more than 85 px from both side edges, or when vertical
			// travel since the last move exceeds 5 px. For example, on a 1080 px screen at rawX 60
			// only a vertical change above 5 px moves the window.
			if ((rawX > 85 && screenWidth - rawX > 85) || Math.abs(moveRawY - lastRawY) > 5) {
				isMoved = true;
				lastRawY = moveRawY;
				updateLayoutPosition();

				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean toggled = true;
			Log.d("tag", " up --- isMove " + isMoved + " isRight " + isRightSide);
			if (isMoved) {
				toggled = false;
				isMoved = false;
				// Snaps to the nearer side. For example, on a 1080 px screen, rawX 500 snaps to 0
				// and rawX 600 snaps to 1080, and updateLayoutPosition then subtracts the finger
				// offset.
				if (rawX <= screenWidth / 2) {
					rawX = 0;
					isRightSide = false;
				} else {
					rawX = screenWidth;
					isRightSide = true;
				}
				updateLayoutPosition();
			} else if (!isRecording) {
				recordView.setBackgroundResource(ResourceUtil.getResourceId(getContext(), "drawable", "end_record"));
				recorder = RecordCallback.getInstance();
				YmtxRecordSDK.startRecording();
				recorder.onRecordStart();
				recordStartTime = System.currentTimeMillis();
				startTimer();
				startAutoStopTimer();
				receiver = new PhoneStateReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.PHONE_STATE");
				intentFilter.setPriority(Integer.MAX_VALUE);
				hostContext.registerReceiver(receiver, intentFilter);
			} else if (System.currentTimeMillis() - recordStartTime < 5000) {
				Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "action_record_short"),
						Toast.LENGTH_SHORT).show();
				toggled = false;
			} else {
				recordView.setBackgroundResource(ResourceUtil.getResourceId(hostContext, "drawable", "start_record"));
				videoPath = YmtxRecordSDK.stopRecording();
				recorder.onRecordStop();
				recorder = null;
				stopTimer();
				cancelAutoStopTimer();
				sendStateMessage(UiHandler.STOPPED);
				Log.d("record", "videoPath: " + videoPath);
				if (videoPath != null) {
					scanFile(new File(videoPath));
					mainHandler.postDelayed(hideRunnable, 800);
				} else {
					Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "record_failed2"),
							Toast.LENGTH_LONG).show();
				}

				if (receiver != null) {
					hostContext.unregisterReceiver(receiver);
					receiver = null;
				}
			}

			// The window's top-left corner is the raw point minus the finger offset;
			// cleanupAndUpdate then rebuilds the windows there, at most once per second.
			if (toggled) {
				isRecording = !isRecording;
				downWindowX = rawX - event.getX();
				downWindowY = rawY - event.getY();
				cleanupAndUpdate(downWindowX, downWindowY);
			}

			touchDownY = touchDownX = 0;

			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Keeps the touched point under the finger. For example, rawX 400 with touchDownX 30 gives x
	 * 370, then the window manager applies it.
	 */
	private void updateLayoutPosition() {
		layoutParams.x = (int) (rawX - touchDownX);
		layoutParams.y = (int) (rawY - touchDownY);
		windowManager.updateViewLayout(FloatWindowRecordView.this, layoutParams);
	}

	/**
	 * Stops only while recording, with no 5 s minimum, no hideRunnable and no window swap.
	 * Unregistering the receiver and cancelling the auto-stop timer run in every case.
	 */
	public final void stopRecord() {
		if (isRecording) {
			Log.d("record", "-----stopRecord-----");
			recordView.setBackgroundResource(ResourceUtil.getResourceId(hostContext, "drawable", "start_record"));
			videoPath = YmtxRecordSDK.stopRecording();
			recorder.onRecordStop();
			recorder = null;
			stopTimer();
			sendStateMessage(UiHandler.STOPPED);
			if (videoPath != null) {
				scanFile(new File(videoPath));
			} else {
				Toast.makeText(hostContext, ResourceUtil.getResourceId(hostContext, "string", "record_failed2"), Toast.LENGTH_LONG)
						.show();
			}
			isRecording = !isRecording;
		}

		if (receiver != null) {
			hostContext.unregisterReceiver(receiver);
			receiver = null;
		}
		cancelAutoStopTimer();
	}

	/**
	 * Acts only when Build.MANUFACTURER contains the literal checked here and a receiver is
	 * registered; registerPhoneReceiver is its counterpart under the same condition.
	 */
	public final void unregisterPhoneReceiver() {
		if (android.os.Build.MANUFACTURER.contains("Xiaomi") && receiver != null) {
			Log.d("record", "---unregisterReceiver---");
			hostContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public final void registerPhoneReceiver() {
		// The null check keeps a second receiver from being registered over the one already held.
		if (android.os.Build.MANUFACTURER.contains("Xiaomi") && receiver == null) {
			Log.d("record", "---registerReceiver---");
			receiver = new PhoneStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PHONE_STATE");
			intentFilter.setPriority(Integer.MAX_VALUE);
			hostContext.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Only CALL_STATE_RINGING is acted on, by sending UiHandler.STOP; all other call states are
	 * ignored.
	 */
	public final class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("BroadcastReceiverMgr", "[Broadcast]" + action);
			// The call state comes from TelephonyManager, not from the intent extras.
			if (action.equals("android.intent.action.PHONE_STATE")) {
				Log.i("BroadcastReceiverMgr", "[Broadcast]PHONE_STATE");
				intent.getStringExtra("incoming_number");
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					sendStateMessage(UiHandler.STOP);
					break;
				}
			}
		}
	}

	/**
	 * Message.obtain takes a pooled message targeted at uiHandler, which handles it on the main
	 * looper, so callers on timer threads can use this.
	 */
	public final void sendStateMessage(int what) {
		if (uiHandler != null) {
			Message msg = Message.obtain(uiHandler, what);
			uiHandler.sendMessage(msg);
		}
	}
}
