/*
 * Controls a floating record view and its bound service for one host activity, shared through a
 * lazily created instance. initRecordView stores the activity and record type, then posts work to
 * that activity's UI thread. The host's lifecycle calls forward to YmtxRecordSDK, ShakeDetector
 * and tasks posted to the UI thread. Helper task classes reach private state through the static
 * accessors that take a WeRecFloatView. Order matters: set shakeEnabled before onCreate, run
 * onCreate before any shake, and call initRecordView before any method that uses the activity.
 */
package com.galvito.recordsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FloatHandler;
import unnamed.FloatViewInitializer;
import unnamed.CreateFloatViewTask;
import unnamed.HideFloatViewTask;
import unnamed.OnShakeTask;
import unnamed.PluginCopyTask;
import unnamed.PreferenceChangeListener;
import unnamed.RebindServiceTask;
import unnamed.RemoveFloatViewTask;
import unnamed.ShakeDetector;
import unnamed.ShowFloatViewTask;
import unnamed.StartServiceTask;
import unnamed.StopServiceTask;
import unnamed.UnbindServiceTask;

public class WeRecFloatView implements ShakeDetector.ShakeListener{
	/**
	 * Holds the binder only between connect and disconnect. onPause and onResume test it for null
	 * to decide whether to post unbind or rebind work. A service whose binder is not a
	 * FloatViewBinder makes the cast throw ClassCastException.
	 */
	public final class FloatServiceConnection implements ServiceConnection {
		public final void onServiceConnected(ComponentName component, IBinder service) {
            binder = (FloatViewService.FloatViewBinder) service;
            Log.d(WeRecFloatView.getTag(), "bind service!!!");
		}

		public final void onServiceDisconnected(ComponentName component) {
            binder = null;
		}
	}

	private static final String TAG = WeRecFloatView.class.getName();

    /**
     * Created on the first getInstance call and kept in the static field from then on.
     */
    private static WeRecFloatView instance;

    private Activity activity = null;
    private Vibrator vibrator;
    private FloatServiceConnection connection = null;
    private FloatViewService.FloatViewBinder binder = null;
    private int recordType;

    /**
     * Gates all work in onPause and onResume, and changes only through setSupported.
     */
    private boolean supported = false;

    /**
     * Read in onCreate to register the detector and in onResume to start it. If it is still false
     * when onCreate runs, the detector is never registered.
     */
    private boolean shakeEnabled = false;

    static {
        // A load failure is swallowed, so the class still loads.
        try {
            System.loadLibrary("werec");
        } catch (Exception | UnsatisfiedLinkError e) {
            // native library not available
        }
    }

    public WeRecFloatView() {
        // Field initializers such as handler run before this body, so handler already exists when
        // this is passed to FloatViewInitializer. That initializer's result is not kept.
        new FloatViewInitializer(this);
        preferenceListener = new PreferenceChangeListener(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new FloatHandler(this, Looper.getMainLooper());

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public static WeRecFloatView getInstance() {
        if (instance == null) {
            instance = new WeRecFloatView();
        }
        return instance;
    }

    /**
     * This and the following static accessors take the instance explicitly, exposing private
     * fields to the helper task classes.
     */
    public static Activity getActivity(WeRecFloatView view) {
        return view.activity;
    }

    public static void setConnection(WeRecFloatView view, FloatServiceConnection connection) {
        view.connection = connection;
    }

    public static FloatServiceConnection getConnection(WeRecFloatView view) {
        return view.connection;
    }

    public static FloatViewService.FloatViewBinder getBinder(WeRecFloatView view) {
        return view.binder;
    }

    public static void setSupported(WeRecFloatView view, boolean supported) {
        view.supported = supported;
    }

    public static void setShakeEnabled(WeRecFloatView view, boolean shakeEnabled) {
        view.shakeEnabled = shakeEnabled;
    }

    public static boolean isShakeEnabled(WeRecFloatView view) {
        return view.shakeEnabled;
    }

    public static int getRecordType(WeRecFloatView view) {
        return view.recordType;
    }

    public static SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener(WeRecFloatView view) {
        return view.preferenceListener;
    }
	
	// 返回录制视频存储路径, 每个应用对应一个文件夹路径: /werec.tv/<包名>/
	public static String getRecordPath(Context context) {
        Log.d(TAG, context.getPackageName());
        File externalStorage = Environment.getExternalStorageDirectory();
        // With storage root /storage/emulated/0 and package com.demo.game, this yields
        // /storage/emulated/0/werec.tv/com.demo.game/.
        String path = externalStorage.getPath()+"/werec.tv/"+context.getPackageName()+"/";
        Log.d(TAG, "directory path: " + path);
		return path;
	}
	
	// 返回视频处理插件加载路径
	public static String getPluginPath(Context context){
        // Returns the plugin root in the app's own files, where no other app can place code;
        // prepareDirectories creates a per-package subfolder beneath it.
        String path = context.getFilesDir().getPath()+"/werec.plugin/";
        // The result is the files directory plus /werec.plugin/ with a trailing slash, so callers
        // append the package name directly.
        Log.d(TAG, "plugin path: " + path);
        return path;
	}

    // 创建应用录制路径, 插件路径
	public static void prepareDirectories(WeRecFloatView view, Context context) {
        // mkdirs
        File externalStorage = Environment.getExternalStorageDirectory();
        // prepare directory for record
        String path = externalStorage.getPath()+"/werec.tv/"+context.getPackageName()+"/";
        // Rebuilds the same formula as getRecordPath, so the two must change together. The result
        // of mkdirs is not checked.
        File recordDir = new File(path);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
            Log.d("yxtl ", "path: " + path);
        }
        // prepare directory for plugin
        path = getPluginPath(context)+context.getPackageName()+"/";
        // The per-package plugin folder is getPluginPath plus the package name and a slash.
        File pluginDir = new File(path);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
            Log.d("yxtl ", "path3: " + pluginDir);
        }
        // 拷贝插件到插件路径
        // The plugin copy runs on a new thread, so it may still be in progress when this method
        // returns.
        new Thread(new PluginCopyTask(view)).start();
	}
	
	public static boolean isSupported(WeRecFloatView view){
		return view.supported;
	}
	
    public static boolean isServiceRunning(WeRecFloatView view, Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are scanned. A match needs the exact fully qualified
        // class name, so a service beyond the first 40 reports false.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(40);
        int i = 0;
        int count = runningServices.size();
        while (i < count) {
            ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);
            ComponentName componentName = serviceInfo.service;
            if (componentName.getClassName().equals(serviceName)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public final void onShake() {
        // Needs vibrator from onCreate and activity from initRecordView, because neither is
        // null-checked here. The vibration lasts 500 ms.
        vibrator.vibrate(500);
        activity.runOnUiThread(new OnShakeTask(this));
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void initRecordView(Activity act, int type) {
		// Defaults enable to true.
		initRecordView(act, type, true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void initRecordView(Activity act, int type, boolean enable) {
		// Stores activity and type before posting, so tasks run later can read them through the
		// accessors.
		activity = act;
        recordType = type;
        act.runOnUiThread(new CreateFloatViewTask(this, act, type, enable));
	}

    public void invorkHideFloatView() {
        // Show and hide both post to the activity's UI thread, so they require initRecordView
        // first.
        activity.runOnUiThread(new HideFloatViewTask(this));
    }

    public void invorkShowFloatView() {
        activity.runOnUiThread(new ShowFloatViewTask(this));
    }

    public void onCreate(Context context) {
        Log.d(TAG, "onCreate ----");
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // init shake detector
        if (shakeEnabled) {
            // configure is applied only when register reports success.
            if (ShakeDetector.register(context, this)) {
                ShakeDetector.configure(2.6F, 2);
            }
        }
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy ----");

        // Releases the detector unconditionally. The removal task is posted only when an activity
        // was set. The vibrator is cancelled and cleared, so onCreate must run again before
        // another shake.
        ShakeDetector.release();

        if (activity != null) activity.runOnUiThread(new RemoveFloatViewTask(this));

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    public void onPause() {
        Log.d(TAG, "onPause ----");
        // Nothing happens unless supported. The SDK is paused, and an unbind is posted only if the
        // binder has been connected.
        if (supported) {
            YmtxRecordSDK.pause();
            if (binder != null) {
                activity.runOnUiThread(new UnbindServiceTask(this));
            }
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume ----");
        // Resumes the SDK and starts shaking only when it is enabled. The rebind is posted only
        // while the binder is still non-null.
        if (supported) {
            YmtxRecordSDK.resume();
            if (shakeEnabled) {
                Log.d(TAG, "start shake!!!");
                ShakeDetector.start();
            }

            Log.d(TAG, "isSupport: " + supported);
            if (binder != null) {
                activity.runOnUiThread(new RebindServiceTask(this));
            }
        }
    }

    public void onStop() {
        Log.d(TAG, "onStop ----");
        // Stops the detector regardless of supported.
        ShakeDetector.stop();
    }

    public void startWeRecService() {
        // Throws if initRecordView has not stored an activity yet. stopWeRecService applies the
        // same check.
        if (activity == null) throw new RuntimeException("WeRec : Context must not be null. Please call init.");
        activity.runOnUiThread(new StartServiceTask(this));
	}

    public void stopWeRecService() {
        if (activity == null) throw new RuntimeException("WeRec : Context must not be null. Please call init.");
        activity.runOnUiThread(new StopServiceTask(this));
	}

    public static boolean isOnHomeScreen(WeRecFloatView view) {
        // Returns false until initRecordView has stored an activity.
        if (view.activity != null) {
            // check top activity
            ActivityManager activityManager = (ActivityManager) view.activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the frontmost task is fetched, and tasks.get(0) takes its top activity.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // system launcher
            List<String> systemHomes = new ArrayList<String>();
            PackageManager packageManager = view.activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Collects every package that resolves a default HOME intent. For example, if the
            // launcher's package is in that list and owns the top activity, the result is true.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo resolveInfo : resolveInfos){
                systemHomes.add(resolveInfo.activityInfo.packageName);
            }
            return systemHomes.contains(tasks.get(0).topActivity.getPackageName());
        }
        return false;
    }
	
	public void Ymtx_Init(int width, int height) {
		// Forwards the size unchanged to the SDK's init.
		YmtxRecordSDK.YmtxInit(width, height);
	}
}
