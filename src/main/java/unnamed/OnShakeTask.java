package unnamed;

import android.content.Context;

import com.galvito.recordsdk.FloatWindowSmallView;
import com.galvito.recordsdk.WeRecFloatView;

/**
 * A shake toggles recording in the window on screen: the record window, else the small window's record
 * button; with only the TV icon or the menu up it opens the record window, which records.
 */
public final class OnShakeTask implements Runnable {

	private final WeRecFloatView view;

	public OnShakeTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (FloatWindowHelper.recordView != null) {
			FloatWindowHelper.recordView.toggleRecord();
		} else if (FloatWindowHelper.smallView != null) {
			FloatWindowSmallView.getRecordButton(FloatWindowHelper.smallView).performClick();
		} else if (WeRecFloatView.isSupported(view)) {
			Context context = WeRecFloatView.getActivity(view).getApplicationContext();
			FloatWindowHelper.openRecordWindow(context, 0, context.getResources().getDisplayMetrics().heightPixels / 2f);
		}
	}
}
