/*
 * Shows a recorded video, looked up by its path in the record store, and lets the user choose a
 * start and end range on a slice seek bar, then cuts that range into a new file. onSliceChanged
 * keeps startPosition and endPosition in milliseconds. onClick handles play and pause and, on
 * confirm, runs ClipTask in the background. A repeating timer task and a handler callback are each
 * given this activity and reach its private views and positions through the static accessors at
 * the end, so those fields are the state they share. After a successful clip, the new file opens
 * in VideoPlayerActivity and this screen closes.
 */
package com.galvito.recordsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.VideoInfo;
import unnamed.VideoCropHandlerCallback;
import unnamed.VideoCropPreparedListener;
import unnamed.VideoCropTouchListener;
import unnamed.VideoCropCompletionListener;
import unnamed.VideoCropTimerTask;
import unnamed.MediaScanCompletedListener;
import unnamed.RecordStore;
import unnamed.ResourceUtil;
import unnamed.VideoClipper;

public class VideoCropActivity extends Activity implements VideoSliceSeekBar.OnSliceChangeListener {

	/**
	 * Formats millisecond counts wrapped in a Date for the time labels. It is one static instance
	 * shared with collaborators through getTimeFormat.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

	private VideoView videoView;
	private ImageButton playerButton;
	private VideoSliceSeekBar sliceSeekBar;
	private TextView timeView;
	private TextView progressTimeView;

	private VideoInfo videoInfo;

	/**
	 * The Timer and its task are created and cleared together by startTimer and stopTimer, so both
	 * are null whenever no polling runs.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * These are the selected bounds in milliseconds. onCreate leaves start at 0 and sets end to
	 * the full duration, and confirm treats that pair as no selection.
	 */
	private long startPosition = 0;
	private long endPosition = 0;
	/**
	 * onClick sends messages with what 0, 2 and 3 to this handler, and its callback receives this
	 * activity.
	 */
	private Handler handler = new Handler(new VideoCropHandlerCallback(this));

	/**
	 * This is the position saved on pause, where 0 means there is no point to resume from.
	 */
	private int pausePosition = 0;
	private long duration;

	private ImageButton backButton;
	private Button cancelCutButton, cutButton, confirmCutButton;
	/**
	 * Comes from the launching intent, defaulting to 0. onClick falls back to a stored value while
	 * it is still 0 and passes it on to the player and the plugin screens.
	 */
	private int gameId;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, ids, strings and drawables are resolved by name at runtime, so these names must
		// exist in the host resources.
		setContentView(ResourceUtil.getResourceId(this, "layout", "video_crop"));
		String path = getIntent().getStringExtra("path");
		gameId = getIntent().getIntExtra("game_id", 0);
		RecordStore recordStore = new RecordStore(this);
		videoInfo = recordStore.findByPath(path);
		// With no record for the path, the screen closes before any view or listener is set up.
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
		backButton = (ImageButton) findViewById(ResourceUtil.getResourceId(this, "id", "btn_back_game"));
		cancelCutButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "btn_cancel_cut"));
		cutButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "btn_cut_video"));
		confirmCutButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "btn_confirm_cut"));
		playerButton = (ImageButton) findViewById(ResourceUtil.getResourceId(this, "id", "ib_player"));
		sliceSeekBar = (VideoSliceSeekBar) findViewById(ResourceUtil.getResourceId(this, "id", "cut_progress"));
		timeView = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_video_time"));
		progressTimeView = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_propress_time"));
		findViewById(ResourceUtil.getResourceId(this, "id", "iv_my_video"));
		findViewById(ResourceUtil.getResourceId(this, "id", "iv_share_video"));
		timeView.setText(time);
		// The slice bar works in milliseconds, so the int cast holds for durations under about
		// 24.8 days (2^31 ms).
		sliceSeekBar.setMaxValue((int) duration);
		// Keeps the two handles at least 5000 ms apart, which is the same limit the confirm branch
		// checks.
		sliceSeekBar.setProgressMinDiff(5000);
		// The initial selection is the whole video.
		endPosition = duration;

		videoView.setOnPreparedListener(new VideoCropPreparedListener(VideoCropActivity.this));
		if (path != null) {
			videoView.setVideoPath(path);
		}
		videoView.setOnTouchListener(new VideoCropTouchListener(VideoCropActivity.this));

		videoView.setOnCompletionListener(new VideoCropCompletionListener(VideoCropActivity.this));
		sliceSeekBar.setSeekBarChangeListener(this);
		// Polling starts right away, before playback begins.
		startTimer();
	};

	/**
	 * Returns early if a Timer already exists, so repeated play clicks never stack tasks.
	 * stopTimer nulls the cancelled task, so a fresh one is built here, because a cancelled
	 * TimerTask cannot be scheduled again. The first run comes after 10 ms, then every 500 ms.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		} else {
			return;
		}

		if (timerTask == null)
			timerTask = new VideoCropTimerTask(this);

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
	 * Cancels and clears both objects so the next startTimer starts clean. It is called from
	 * onDestroy and from collaborators through the static stopTimer.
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
	 * Cuts the video off the main thread. onPreExecute shows a blocking progress dialog,
	 * doInBackground returns the new file path or null, and onPostExecute dismisses the dialog and
	 * either opens the player or shows a failure toast.
	 */
	final class ClipTask extends AsyncTask {

		private ProgressDialog progressDialog;
		private VideoCropActivity activity;

		ClipTask() {
			// Holds the outer activity. The bounds are read from it when clipVideo runs on the
			// background thread.
			activity = VideoCropActivity.this;
		}

		@Override
		protected final String doInBackground(Object... params) {
			return this.clipVideo();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A null result means the source path was missing or the clip threw an IOException.
			String clipPath = (String) result;
			super.onPostExecute(clipPath);
			progressDialog.dismiss();
			if (clipPath != null) {
				Intent intent = new Intent(activity, VideoPlayerActivity.class);
				intent.putExtra("path", clipPath);
				intent.putExtra("game_id", gameId);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Toast.makeText(activity, ResourceUtil.getResourceId(activity, "string", "crop_failed"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "WeRec", getResources().getString(ResourceUtil.getResourceId(activity, "string", "croping")), true);
		}

		/**
		 * Cuts the range from startPosition to endPosition with VideoClipper and asks the media
		 * scanner to index the result as video/mp4. It then deletes the source file and, only if
		 * that deletion succeeds, removes the source's MediaStore row matched on the DATA column.
		 * An IOException leaves clipPath null. An interrupt during the final sleep still returns
		 * the path already produced.
		 */
		private String clipVideo() {
			String clipPath = null;
			try {
				if (activity.videoInfo.getPath() != null) {
					Log.d("yxtl", "======================= " + activity.videoInfo.getPath());
					File inputFile = new File(activity.videoInfo.getPath());
					clipPath = VideoClipper.clip(inputFile, activity.getStartPosition(activity), activity.getEndPosition(activity));
					if (clipPath != null) {
						MediaScannerConnection.scanFile(activity, new String[] { new File(clipPath).getAbsolutePath() }, new String[] { "video/mp4" },
								new MediaScanCompletedListener(activity));
						if (inputFile.delete()) {
							try {
								// A SecurityException is caught here so that a failed MediaStore
								// removal does not discard a clip that was already made.
								activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] { activity.videoInfo.getPath() });
							} catch (SecurityException e) {
								Log.d("sdk", "media entry not removed: " + e.getMessage());
							}
						}
						// Waits 200 ms after the scan request before the result goes back to the
						// main thread.
						Thread.sleep(200);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("sdk", "clip faild!!!");
			} catch (InterruptedException e) {

			}
			return clipPath;
		}
	}

	@Override
	public final void onSliceChanged(int leftProgress, int rightProgress) {
		sliceSeekBar.setPlayingProgress(leftProgress);
		videoView.seekTo(leftProgress);
		startPosition = leftProgress;
		progressTimeView.setText(timeFormat.format(new Date(leftProgress)));
		timeView.setText(timeFormat.format(new Date(rightProgress)));
		endPosition = rightProgress;

		cancelCutButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		cutButton.setVisibility(View.GONE);
		confirmCutButton.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View view) {
		if (gameId == 0) {
			gameId = ResourceUtil.getInt(this, "game_id", 0);
		}
		if (view.getId() == ResourceUtil.getResourceId(this, "id", "btn_back_game")) {
			VideoCropActivity.this.finish();
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "ib_player")) {
			if (videoView.isPlaying()) {
				playerButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "ic_crop_play"));
				pausePosition = videoView.getCurrentPosition();
				videoView.pause();
			} else {
				playerButton.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "ic_crop_pause"));
				// Plays on from where it was only if a pause point inside the video was saved.
				// Otherwise it resumes and seeks to the selection start. Example: paused at 12000
				// of 60000 calls start(); with pausePosition 0 it seeks to startPosition.
				if (pausePosition != 0 && (pausePosition < duration)) {
					videoView.start();
				} else {
					videoView.resume();
					videoView.seekTo((int) startPosition);
				}
				pausePosition = 0;
				// Posts a what-0 message after one second and restarts polling if stopTimer had
				// ended it.
				handler.sendEmptyMessageDelayed(0, 1000);
				startTimer();
			}
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "iv_share_video")) {
			DLIntent intent = new DLIntent("com.galvito.video", "com.galvito.video.VideoTagActivity");
			// The plugin path is the plugin directory followed by the package name and
			// "/plugin.apk", the same value as apkPath below.
			intent.putExtra("extra.dex.path", WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/plugin.apk");
			Bundle bundle = new Bundle();
			String gameName = getString(this.getApplicationInfo().labelRes);
			bundle.putString("gameName", gameName);
			bundle.putString("video_path", videoInfo.getPath());
			bundle.putInt("gameId", gameId);
			intent.putExtras(bundle);
			String apkName = "plugin.apk";
			String apkPath = WeRecFloatView.getPluginPath(this) + this.getPackageName() + "/" + apkName;
			// The plugin apk is loaded before an activity is started from it, and then this screen
			// closes.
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
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "btn_cancel_cut")) {
			// Sends message 2, then moves the handles back to the full range from 0 to duration.
			handler.sendEmptyMessage(2);
			sliceSeekBar.setLeftProgress(0);
			sliceSeekBar.setRightProgress((int) duration);
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "btn_cut_video")) {
			handler.sendEmptyMessage(3);
		} else if (view.getId() == ResourceUtil.getResourceId(this, "id", "btn_confirm_cut")) {
			// The full range counts as nothing chosen, and a range under 5000 ms is rejected.
			// Example: start 3000 and end 7000 give 4000, which is under 5000, so the crop_limit
			// toast shows.
			if (startPosition == 0 && endPosition == duration) {
				Toast.makeText(this, ResourceUtil.getResourceId(this, "string", "not_choose_crop"), Toast.LENGTH_SHORT).show();
			} else if (endPosition - startPosition < 5000) {
				Toast.makeText(this, ResourceUtil.getResourceId(this, "string", "crop_limit"), Toast.LENGTH_SHORT).show();
			} else {
				new ClipTask().execute();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * These static accessors let the handler callback, timer task and view listeners reach this
	 * activity's private fields.
	 */
	public static VideoSliceSeekBar getSliceSeekBar(VideoCropActivity activity) {
		return activity.sliceSeekBar;
	};

	public static VideoView getVideoView(VideoCropActivity activity) {
		return activity.videoView;
	};

	public static ImageButton getPlayerButton(VideoCropActivity activity) {
		return activity.playerButton;
	};

	public static TextView getProgressTimeView(VideoCropActivity activity) {
		return activity.progressTimeView;
	}

	public static long getStartPosition(VideoCropActivity activity) {
		return activity.startPosition;
	}

	public static long getEndPosition(VideoCropActivity activity) {
		return activity.endPosition;
	}

	public static long getDuration(VideoCropActivity activity) {
		return activity.duration;
	}

	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	public static void stopTimer(VideoCropActivity activity) {
		activity.stopTimer();
	}

	public static Button getCancelCutButton(VideoCropActivity activity) {
		return activity.cancelCutButton;
	}

	public static ImageButton getBackButton(VideoCropActivity activity) {
		return activity.backButton;
	}

	public static Button getCutButton(VideoCropActivity activity) {
		return activity.cutButton;
	}

	public static Button getConfirmCutButton(VideoCropActivity activity) {
		return activity.confirmCutButton;
	}

	public static Handler getHandler(VideoCropActivity activity) {
		return activity.handler;
	}

}
