/*
 * Draggable floating recording control drawn in its own window: it inflates a small layout with a
 * record button and a second button, moves its window as the finger drags, and opens a companion
 * activity or plugin from the second button when not recording. Touch handling is split between
 * onInterceptTouchEvent, which decides whether a gesture is a drag, and onTouchEvent, which moves
 * the window through the layout params supplied by setParams. Recording state (path, start time,
 * running flag, callback, timers) lives on the instance and is read and written through static
 * accessors that take the view. The elapsed seconds counter is static and shared. An incoming call
 * posts a stop message to the main-looper handler.
 */
package com.galvito.recordsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.SmallViewAutoStopTask;
import unnamed.FloatRunnable;
import unnamed.MediaScanListener;
import unnamed.RecordCallback;
import unnamed.RecordClickListener;
import unnamed.RecordStore;
import unnamed.SmallViewTimerTask;
import unnamed.ResourceUtil;
import unnamed.SmallViewInitializer;
import unnamed.SmallViewHandler;
import unnamed.SmallViewUploadTask;
import unnamed.VideoInfo;

public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener{

	/**
	 * Copied from the inflated container's declared layout params by each constructor call; being
	 * static, the last view built sets the size every reader sees.
	 */
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Cached across all instances; 0 means not yet resolved or the lookup failed, which makes
	 * getStatusBarHeight try again.
	 */
	private static int statusBarHeight;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Raw pointer position of the latest move seen during interception, less the status bar
	 * height; onTouchEvent compares each new move against it to decide whether to move the window.
	 */
	private float lastRawX;
	private float lastRawY;
	/**
	 * Touch point inside the view at ACTION_DOWN; subtracting it from the raw position keeps the
	 * same spot of the view under the finger while dragging.
	 */
	private float touchOffsetX;
	private float touchOffsetY;
	/**
	 * Raw position at ACTION_DOWN, which onTouchEvent later overwrites with each move position.
	 */
	private float downRawX;
	private float downRawY;
	private ImageView recordButton;   //录制按钮
	private ImageButton tuoluoButton;
	private Context context;
	private String videoPath;

	/**
	 * Static, so every instance shares one counter; stopRecordTimer resets it to 0.
	 */
	private static int recordSeconds = 0; //录制时长
	private boolean isRecording = false;   // 标识是否在正常录制

	private long startTime = 0l;
	private int gameId;

	private PhoneStateReceiver phoneReceiver; //电话监听
	/**
	 * A cancelled Timer cannot schedule again, so the stop methods null each timer and task, and
	 * the start methods recreate whatever is null.
	 */
	private Timer recordTimer = null;            //录制计时器
	private TimerTask recordTimerTask = null; //录制计时任务
	private Timer autoStopTimer = null;      //自动停止计时器
	private TimerTask autoStopTask = null;   //自动停止计时任务
	
	private Handler uiHandler;
	
	private RecordCallback recordCallback = null;
	
	public Runnable floatRunnable = new FloatRunnable(this);
	private Handler handler = null;


	@SuppressLint("HandlerLeak")
	public FloatWindowSmallView(Context context, int gameId) {
		super(context);
		new SmallViewInitializer(this);

		this.context = context;
		this.gameId = gameId;
		// Bound to the main looper whatever thread builds the view; exposed through getUiHandler.
		uiHandler = new Handler(Looper.getMainLooper());
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Inflates into this LinearLayout itself, so the lookups below search its inflated
		// children; ids are resolved by name at runtime through ResourceUtil.
		LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "float_window_small"), this);

		View smallContainer = findViewById(ResourceUtil.getResourceId(context, "id", "ll_float_small"));
		// Reads the declared layout size, not a measured one, so a wrap_content or match_parent
		// declaration yields that negative constant here.
		viewWidth = smallContainer.getLayoutParams().width;
		viewHeight = smallContainer.getLayoutParams().height;

		//初始化各按钮
		recordButton = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "iv_float_record"));
		tuoluoButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "iv_float_tuoluo"));

		// The record button has its own listener; only the second button is routed to onClick
		// below.
		recordButton.setOnClickListener(new RecordClickListener(this));
		tuoluoButton.setOnClickListener(this);
		
		handler = new SmallViewHandler(this, Looper.getMainLooper());
		YmtxRecordSDK.setSupportColor(ResourceUtil.getSupportColor());
	}

	/**
	 * Reads the internal status_bar_height resource id through reflection and converts it to
	 * pixels; the result is cached statically, and any exception leaves the cache at 0 so the next
	 * call retries.
	 */
	private int getStatusBarHeight() {
		if(statusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resourceId = (Integer) field.get(dimen);
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastRawX = event.getRawX();
				lastRawY = event.getRawY() - getStatusBarHeight();
				intercept = !(Math.abs(downRawX - lastRawX) < 3 && Math.abs(downRawY - lastRawY) < 3);
				break;
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();

				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
			default:
				intercept = super.onInterceptTouchEvent(event);
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();

				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				break;

			case MotionEvent.ACTION_MOVE:

				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();

				if (Math.abs(downRawX - lastRawX) > 5 || Math.abs(downRawY - lastRawY) >= 4) {
					// The window's top-left is the finger position minus the down offset; a finger
					// 20 px into the view at raw x 300 puts the window at x 280.
					layoutParams.x = (int) (downRawX - touchOffsetX);
					layoutParams.y = (int) (downRawY - touchOffsetY);
					windowManager.updateViewLayout(this, layoutParams);				
				}else{
					return super.onInterceptTouchEvent(event);
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getResourceId(context, "id", "iv_float_tuoluo")) {
			if(!isRecording){

				try {
					//先尝试启动已安装的应用
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setComponent(new ComponentName("com.galvito.video", "com.galvito.video.YxtlMainActivity"));
					
					Bundle bundle = new Bundle();
					// Passes the host app's label, the game id and the host package name as
					// extras.
					bundle.putString("game_name", context.getString(context.getApplicationInfo().labelRes));
					bundle.putInt("game_id", gameId);
					bundle.putString("packagename", context.getPackageName());
					
					intent.putExtras(bundle);
					intent.setAction(Intent.ACTION_VIEW);
					context.startActivity(intent);
				}catch(Exception e) {
					Log.d("yxtl", "app not install!!!");

					try {
						//应用没有安装，改用插件启动
						DLIntent intent = new DLIntent("com.galvito.video", "com.galvito.video.YxtlMainActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("extra.dex.path", WeRecFloatView.getPluginPath(context) + context.getPackageName()+"/plugin.apk");
						Bundle bundle = new Bundle();
						bundle.putString("game_name", context.getString(context.getApplicationInfo().labelRes));
						bundle.putInt("game_id", gameId);
						bundle.putString("packagename", context.getPackageName());
						
						intent.putExtras(bundle);

						DLPluginManager manager = DLPluginManager.getInstance(context);
						manager.loadApk(WeRecFloatView.getPluginPath(context) + context.getPackageName()+"/plugin.apk");
						int result = manager.startPluginActivity(context, intent);
						if(result != 0) {
							Toast.makeText(context, ResourceUtil.getResourceId(context, "string", "install_notify"), Toast.LENGTH_LONG).show();
						}
					}catch(Exception ex) {
						ex.printStackTrace();
						Toast.makeText(context, ResourceUtil.getResourceId(context, "string", "install_notify"), Toast.LENGTH_LONG).show();         //插件启动失败，提示安装
					}
				}
			}else{
				Toast.makeText(context, ResourceUtil.getResourceId(context, "string", "notice_stop_rec"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Must receive this window's layout params before any drag, since onTouchEvent repositions the
	 * window through them.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * Reads the call state from TelephonyManager rather than from the broadcast extras. It sends a
	 * STOP message to the view's handler only while ringing; off-hook and idle are only logged.
	 */
	public final class PhoneStateReceiver  extends BroadcastReceiver{

		@Override
		public final void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i("BroadcastReceiverMgr", "[Broadcast]"+action);

			//come phone
			if (action.equals("android.intent.action.PHONE_STATE")) {
				Log.i("BroadcastReceiverMgr", "[Broadcast]PHONE_STATE");
				String phoneNumber = intent.getStringExtra("incoming_number");
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.i("BroadcastReceiverMgr", "[Broadcast]通话中="+phoneNumber);
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Log.i("BroadcastReceiverMgr", "[Broadcast]等待接电话="+phoneNumber);
						sendHandlerMessage(SmallViewHandler.STOP);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						Log.i("BroadcastReceiverMgr", "[Broadcast]电话挂断="+phoneNumber);
						break;
				}
			}
		}
	}

	/**
	 * Looks up the stored record for the current video path and reports failure when there is
	 * none. Otherwise it opens the player for clips of 15000 ms or less and the crop screen for
	 * longer ones, for example 15001 ms, passing the path and game id either way. When uploads are
	 * enabled, the upload task runs on a new thread with the device id and duration.
	 */
	public static void openRecordedVideo(final FloatWindowSmallView view) {
		RecordStore store = new RecordStore(view.context);
		VideoInfo info = store.findByPath(view.videoPath);
		if (info == null) {
			Toast.makeText(view.context, ResourceUtil.getResourceId(view.context, "string", "record_failed"), Toast.LENGTH_SHORT).show();
		}else {

			if(info.getDuration() <= 15 * 1000) {
				Intent intent = new Intent(view.context, VideoPlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("path", view.videoPath);
				intent.putExtra("game_id", view.gameId);
				view.context.startActivity(intent);
			}else {
				//长视频剪辑提示
				Intent intent = new Intent(view.context, VideoCropActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("path", view.videoPath);
				intent.putExtra("game_id", view.gameId);
				view.context.startActivity(intent);
			}

			if(ResourceUtil.isUploadEnabled(view.context)) {

				long duration = info.getDuration();
				TelephonyManager telephonyManager = (TelephonyManager) view.context.getSystemService(Context.TELEPHONY_SERVICE);
				String device = telephonyManager.getDeviceId();
				Thread thread = new Thread(new SmallViewUploadTask(view, device, duration));
				thread.start();
			}
		}
	}

	/**
	 * Does nothing while the handler is null; the handler runs messages on the main looper
	 * whatever thread sends them.
	 */
	public final void sendHandlerMessage(int what){
		if(handler != null){
			Message msg = Message.obtain(handler,what);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Asks the media scanner to index the file as video/mp4; completion goes to a
	 * MediaScanListener that is given this view.
	 */
	public static void scanVideoFile(FloatWindowSmallView owner, File file) {
		MediaScannerConnection.scanFile(owner.context,
				new String[] { file.getAbsolutePath() },
				new String[] { "video/mp4" },
				new MediaScanListener(owner));
	}

	/**
	 * Whole megabytes free on external storage, from available blocks times block size divided by
	 * 1024 twice with truncation. For example, 2,000,000 blocks of 4096 bytes make 8,192,000,000
	 * bytes, which gives 7812 MB.
	 */
	public static long getAvailableStorageMb() {
		String filePath = Environment.getExternalStorageDirectory().getPath();

		StatFs statFs = new StatFs(filePath);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();

		return (blocks*blockSize)/1024/1024;
	}
	
	/**
	 * Runs the record task after 10 ms and then every 500 ms. A TimerTask can be scheduled only
	 * once, so stopRecordTimer must run between two starts.
	 */
	public static void startRecordTimer(final FloatWindowSmallView owner) {
		if(owner.recordTimer == null) {
			owner.recordTimer = new Timer();
		}
		if(owner.recordTimerTask == null) {
			owner.recordTimerTask = new SmallViewTimerTask(owner);
		}
		if(owner.recordTimer != null && owner.recordTimerTask != null) {
			owner.recordTimer.schedule(owner.recordTimerTask, 10, 500);
		}
	}
	
	/**
	 * Runs the auto-stop task once after 600 * 1000 ms, ten minutes, under the same create-if-null
	 * and stop-before-restart rules as startRecordTimer.
	 */
	public static void startAutoStopTimer(final FloatWindowSmallView owner) {
		if(owner.autoStopTimer == null) {
			owner.autoStopTimer = new Timer();
		}
		if(owner.autoStopTask == null) {
			owner.autoStopTask = new SmallViewAutoStopTask(owner);
		}
		if(owner.autoStopTimer != null && owner.autoStopTask != null) {
			owner.autoStopTimer.schedule(owner.autoStopTask, 600 * 1000);
		}
	}
	
	/**
	 * Cancels and drops both the timer and the task so the next start builds fresh ones, then
	 * resets the shared seconds counter.
	 */
	public static void stopRecordTimer(FloatWindowSmallView view) {
		if(view.recordTimer != null) {
			view.recordTimer.cancel();
			view.recordTimer = null;
		}
		if(view.recordTimerTask != null) {
			view.recordTimerTask.cancel();
			view.recordTimerTask = null;
		}

		recordSeconds = 0;
	}
	
	/**
	 * Does the same as stopRecordTimer for the auto-stop pair, but leaves the seconds counter
	 * alone.
	 */
	public static void stopAutoStopTimer(FloatWindowSmallView view) {
		if(view.autoStopTimer != null) {
			view.autoStopTimer.cancel();
			view.autoStopTimer = null;
		}

		if(view.autoStopTask != null) {
			view.autoStopTask.cancel();
			view.autoStopTask = null;
		}
	}
	
	/**
	 * Static accessors taking the view expose its private recording state to the helper classes;
	 * each one reads or writes a single field with no checks.
	 */
	public static void setRecordCallback(FloatWindowSmallView view, RecordCallback callback) {
		view.recordCallback = callback;
	}

	public static RecordCallback getRecordCallback(FloatWindowSmallView view) {
		return view.recordCallback;
	}

	public static void setStartTime(FloatWindowSmallView view, long startTime) {
		view.startTime = startTime;
	}

	public static long getStartTime(FloatWindowSmallView view) {
		return view.startTime;
	}

	public static void setPhoneReceiver(FloatWindowSmallView view, PhoneStateReceiver receiver) {
		view.phoneReceiver = receiver;
	}

	public static PhoneStateReceiver getPhoneReceiver(FloatWindowSmallView view) {
		return view.phoneReceiver;
	}

	public static void setVideoPath(FloatWindowSmallView view, String path) {
		view.videoPath = path;
	}

	public static String getVideoPath(FloatWindowSmallView view) {
		return view.videoPath;
	}

	public static void setRecording(FloatWindowSmallView view, boolean recording) {
		view.isRecording = recording;
	}

	public static boolean isRecording(FloatWindowSmallView view) {
		return view.isRecording;
	}

	/**
	 * The seconds counter is static, so its getter and setter take no view.
	 */
	public static int getRecordSeconds() {
		return recordSeconds;
	}

	public static void setRecordSeconds(int seconds) {
		recordSeconds = seconds;
	}

	public static Context getViewContext(FloatWindowSmallView view) {
		return view.context;
	}

	public static int getGameId(FloatWindowSmallView view) {
		return view.gameId;
	}

	public static Handler getUiHandler(FloatWindowSmallView view) {
		return view.uiHandler;
	}

	public static ImageView getRecordButton(FloatWindowSmallView view) {
		return view.recordButton;
	}
}
