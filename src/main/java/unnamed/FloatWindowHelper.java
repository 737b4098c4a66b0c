/*
 * Holds the recorder's float windows and their layout parameters in static fields. The create
 * methods add a TV icon, small window or record window only when that field is null. The remove
 * methods take the view off the window manager and clear its field, so a window can be recreated
 * only after it is removed. openRecordWindow swaps the TV icon and menus for the record window.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvito.recordsdk.FloatWindowBigView;
import com.galvito.recordsdk.FloatWindowRecordView;
import com.galvito.recordsdk.FloatWindowSmallView;
import com.galvito.recordsdk.FloatWindowTvView;
import com.galvito.recordsdk.WeRecFloatView;

/** The recorder's float windows on screen (one of each at most) and their window parameters. */
public final class FloatWindowHelper {

	public static FloatWindowTvView tvView;
	public static FloatWindowSmallView smallView;
	public static FloatWindowBigView leftBigView;
	public static FloatWindowBigView rightBigView;
	public static FloatWindowRecordView recordView;

	/**
	 * createTvView and openRecordWindow add their views with whatever tvWindowParams and
	 * recordWindowParams hold at that moment. This class assigns only tvWindowParams, in
	 * createLayoutParams, and smallWindowParams.
	 */
	public static WindowManager.LayoutParams tvWindowParams;
	public static WindowManager.LayoutParams smallWindowParams;
	public static WindowManager.LayoutParams bigWindowParams;
	public static WindowManager.LayoutParams recordWindowParams;

	private FloatWindowHelper() {
	}

	public static WindowManager getWindowManager(Context context) {
		// Always the application context's window manager, so adds and removes made from different
		// contexts reach the same manager.
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/** The parameters of the TV icon's window, kept here so that the icon can be added with them. */
	public static WindowManager.LayoutParams createLayoutParams() {
		// Each call replaces the stored object, so a view holding an earlier one no longer shares
		// it with this class.
		tvWindowParams = new WindowManager.LayoutParams();
		return tvWindowParams;
	}

	public static void createTvView(Context context, float x, float y, int gameId) {
		// A second call while the icon exists does nothing, even if the position differs.
		if (tvView == null) {
			tvView = new FloatWindowTvView(context, x, y, gameId);
			getWindowManager(context).addView(tvView, tvWindowParams);
		}
	}

	public static void createSmallWindow(Context context, float x, float y, int gameId) {
		if (smallView == null) {
			smallView = new FloatWindowSmallView(context, gameId);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			// Not focusable and not touch-modal, so touches outside the small window pass to the
			// game behind it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// The size comes from the view class's static viewWidth and viewHeight.
			params.width = FloatWindowSmallView.viewWidth;
			params.height = FloatWindowSmallView.viewHeight;
			params.x = (int) x;
			params.y = (int) y;
			smallWindowParams = params;
			smallView.setParams(params);
			getWindowManager(context).addView(smallView, params);
		}
	}

	/**
	 * Replaces the TV icon and the menu by the record window, which records at once; with less than
	 * 160 MB free it shows check_sdcard2 instead and answers false.
	 */
	public static boolean openRecordWindow(Context context, float x, float y) {
		// Storage is checked first, so when it fails the TV icon and menus stay as they were.
		if (FloatWindowSmallView.getAvailableStorageMb() < 160) {
			Toast.makeText(context, ResourceUtil.getResourceId(context, "string", "check_sdcard2"), Toast.LENGTH_LONG).show();
			return false;
		}
		removeMenuWindow(context);
		removeTvView(context);
		// If a record window already exists, the TV icon and menus are still removed and true is
		// returned.
		if (recordView == null) {
			recordView = new FloatWindowRecordView(context, x, y, WeRecFloatView.getRecordPath(context));
			getWindowManager(context).addView(recordView, recordWindowParams);
		}
		return true;
	}

	public static void removeTvView(Context context) {
		tvView = remove(context, tvView);
	}

	public static void removeSmallWindow(Context context) {
		smallView = remove(context, smallView);
	}

	public static void removeMenuWindow(Context context) {
		leftBigView = remove(context, leftBigView);
		rightBigView = remove(context, rightBigView);
	}

	public static void removeRecordWindow(Context context) {
		recordView = remove(context, recordView);
	}

	public static void removeAll(Context context) {
		removeTvView(context);
		removeSmallWindow(context);
		removeMenuWindow(context);
		removeRecordWindow(context);
	}

	/** Shows (View.VISIBLE) or hides (View.GONE) every float window on screen. */
	public static void setVisibility(int visibility) {
		// Windows not created are skipped. Only view visibility changes, and the windows stay
		// added.
		for (View view : new View[] {tvView, smallView, leftBigView, rightBigView, recordView}) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	private static <T extends View> T remove(Context context, T view) {
		// A view never added, or already detached, is skipped. Null is returned either way, so
		// each caller clears its field in one assignment.
		if (view != null && view.getParent() != null) {
			getWindowManager(context).removeView(view);
		}
		return null;
	}
}
