/*
 * Plays a recorded video, looked up by path in the record store, with a plain SeekBar whose range
 * is the duration in milliseconds. onClick toggles play and pause and opens plugin screens, and
 * the seek bar seeks only when a drag ends. A repeating timer task and a handler callback are each
 * given this activity and read its views through the static accessors, so the position display
 * depends on them.
 */
package com.galvito.recordsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.VideoInfo;
import unnamed.VideoPlayerHandlerCallback;
import unnamed.VideoPlayerPreparedListener;
import unnamed.VideoPlayerTouchListener;
import unnamed.VideoPlayerCompletionListener;
import unnamed.VideoPlayerTimerTask;
import unnamed.RecordStore;
import unnamed.ResourceUtil;

public class VideoPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Formats millisecond counts wrapped in a Date for the labels, and is shared with
	 * collaborators through getTimeFormat.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

	private VideoView videoView;
	private ImageButton playerButton;
	private SeekBar seekBar;
	private TextView timeView;
	private TextView progressTimeView;

	private VideoInfo videoInfo;

	/**
	 * The Timer and its task are created and cleared together, so both are null while polling is
	 * stopped.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * onClick posts what-0 messages here, and the callback holds this activity.
	 */
	private Handler handler = new Handler(new VideoPlayerHandlerCallback(this));

	/**
	 * This is the position saved on pause, and it is cleared to 0 when play resumes.
	 */
	private int pausePosition = 0;
	private long duration;

	/**
	 * Comes from the intent, defaulting to 0. onClick replaces it with a stored value while it is
	 * still 0.
	 */
	private int gameId;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "video_play"));
		String path = getIntent().getStringExtra("path");
		gameId = getIntent().getIntExtra("game_id", 0);
		RecordStore recordStore = new RecordStore(this);
		videoInfo = recordStore.findByPath(path);
		// With no record for the path, the activity closes before views and listeners are set up.
		if (videoInfo == null) {
			Toast.makeText(this, ResourceUtil.getResourceId(this, "string", "video_error"), Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		int width = videoInfo.getWidth();
		int height = videoInfo.getHeight();
		duration = videoInfo.getDuration();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "portrait");
		}
		String time = timeFormat.format(new Date(duration));
		Log.d("crop", "width : " + width + " height: " + height);

		videoView = (VideoView) findViewById(ResourceUtil.getResourceId(this, "id", "vv_crop_video"));
		findViewById(ResourceUtil.getResourceId(this, "id", "btn_back_game"));
		playerButton = (ImageButton) findViewById(ResourceUtil.getResourceId(this, "id", "ib_player"));
		seekBar = (SeekBar) findViewById(ResourceUtil.getResourceId(this, "id", "sb_progress"));
		timeView = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_video_time"));
		progressTimeView = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_propress_time"));
		findViewById(ResourceUtil.getResourceId(this, "id", "iv_my_video"));
		findViewById(ResourceUtil.getResourceId(this, "id", "iv_share_video"));
		timeView.setText(time);
		// The seek bar range is the duration in milliseconds, so progress values can be passed
		// straight to seekTo.
		seekBar.setMax((int) duration);

		videoView.setOnPreparedListener(new VideoPlayerPreparedListener(VideoPlayerActivity.this));
		if (path != null) {
			videoView.setVideoPath(path);
		}
		videoView.setOnTouchListener(new VideoPlayerTouchListener(VideoPlayerActivity.this));

		videoView.setOnCompletionListener(new VideoPlayerCompletionListener(VideoPlayerActivity.this));
		seekBar.setOnSeekBarChangeListener(this);
		// Polling for progress starts at once.
		startTimer();
	};

	/**
	 * Returns early if a Timer already exists, so repeated play clicks do not add tasks. A new
	 * task is built after each stopTimer, because a cancelled TimerTask cannot be scheduled again.
	 * It runs every 500 ms after a 10 ms delay.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		} else {
			return;
		}

		if (timerTask == null)
			timerTask = new VideoPlayerTimerTask(this);

		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 10, 500);
		}
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Cancels and clears both objects. It is used by onDestroy and, through the static stopTimer,
	 * by collaborators.
	 */
	private void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	/**
	 * Matches the clicked view's id against ids resolved by name, and ids that match none are
	 * ignored.
	 */
	public void onClick(View view) {
		if (gameId == 0) {
			gameId = ResourceUtil.getInt(this, "game_id", 0);
		}
		if (view.getId() == ResourceUtil.getResourceId(this, "id", "btn_back_game")) {
			VideoPlayerActivity.this.finish();
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "ib_player")) {
			if (videoView.isPlaying()) {
				playerButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "ic_crop_play"));
				pausePosition = videoView.getCurrentPosition();
				videoView.pause();
			} else {
				playerButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "ic_crop_pause"));
				// A saved position at or past the end uses resume() and anything else uses
				// start(). Example: with a duration of 30000, a pause at 12000 or never pausing
				// (0) both call start().
				if (pausePosition >= duration) {
					videoView.resume();
				} else {
					videoView.start();
				}
				pausePosition = 0;
				// Posts a what-0 message after one second and restarts polling if it had been
				// stopped.
				handler.sendEmptyMessageDelayed(0, 1000);
				startTimer();
			}
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "iv_share_video")) {
			DLIntent intent = new DLIntent("com.galvito.video", "com.galvito.video.VideoTagActivity");
			// This is the same path as apkPath below: the plugin directory, then the package name,
			// then "/plugin.apk".
			intent.putExtra("extra.dex.path", WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/plugin.apk");
			Bundle bundle = new Bundle();
			String gameName = getString(this.getApplicationInfo().labelRes);
			bundle.putString("gameName", gameName);
			bundle.putString("video_path", videoInfo.getPath());
			bundle.putInt("gameId", gameId);
			intent.putExtras(bundle);
			String apkName = "plugin.apk";
			String apkPath = WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/" + apkName;
			// The apk is loaded before its activity is started, and then this screen finishes.
			DLPluginManager.getInstance(this).loadApk(apkPath);
			DLPluginManager.getInstance(this).startPluginActivity(this, intent);
			this.finish();
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "iv_my_video")) {
			DLIntent intent = new DLIntent("com.galvito.video", "com.galvito.video.YxtlMainActivity");
			intent.putExtra("extra.dex.path", WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/plugin.apk");
			Bundle bundle = new Bundle();
			String gameName = getString(this.getApplicationInfo().labelRes);
			bundle.putString("game_name", gameName);
			bundle.putInt("game_id", gameId);
			bundle.putString("packagename", getPackageName());
			intent.putExtras(bundle);
			String apkName = "plugin.apk";
			String apkPath = WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/" + apkName;
			DLPluginManager.getInstance(this).loadApk(apkPath);
			DLPluginManager.getInstance(this).startPluginActivity(this, intent);
			this.finish();
		}
	};

	/**
	 * These static accessors expose private views and the handler to the timer task, handler
	 * callback and listeners.
	 */
	public static VideoView getVideoView(VideoPlayerActivity activity) {
		return activity.videoView;
	};

	public static ImageButton getPlayerButton(VideoPlayerActivity activity) {
		return activity.playerButton;
	};

	public static TextView getProgressTimeView(VideoPlayerActivity activity) {
		return activity.progressTimeView;
	}

	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	public static void stopTimer(VideoPlayerActivity activity) {
		activity.stopTimer();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the released position, which is already in milliseconds because the bar's max
		// is the duration.
		int position = seekBar.getProgress();
		videoView.seekTo(position);
	}

	public static SeekBar getSeekBar(VideoPlayerActivity activity) {
		return activity.seekBar;
	};

	public static Handler getHandler(VideoPlayerActivity activity) {
		return activity.handler;
	}

}
