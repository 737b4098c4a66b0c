/*
 * Recordings end before the windows are removed: the record window's through stopRecord, the small
 * window's through stopRecording with tapped false, which skips the 5 s guard, so even a recording
 * that has just started is finished. FloatWindowHelper then removes every window, and the shake
 * listener is detached from the default preferences.
 */
package unnamed;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.galvito.recordsdk.FloatWindowSmallView;
import com.galvito.recordsdk.WeRecFloatView;

/** On the game's end: finishes a recording in progress, removes every float window and stops following the settings. */
public final class RemoveFloatViewTask implements Runnable {

	private final WeRecFloatView view;

	public RemoveFloatViewTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Activity activity = WeRecFloatView.getActivity(view);
		if (FloatWindowHelper.recordView != null) {
			FloatWindowHelper.recordView.stopRecord();
		}
		if (FloatWindowHelper.smallView != null && FloatWindowSmallView.isRecording(FloatWindowHelper.smallView)) {
			RecordClickListener.stopRecording(FloatWindowHelper.smallView, false);
		}
		FloatWindowHelper.removeAll(activity);
		PreferenceManager.getDefaultSharedPreferences(activity)
				.unregisterOnSharedPreferenceChangeListener(WeRecFloatView.getPreferenceListener(view));
	}
}
