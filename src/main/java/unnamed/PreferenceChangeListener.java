/*
 * Acts on the shake key alone: stores the new flag on the float view, then releases the shared
 * ShakeDetector or registers the view as its listener and starts it.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galvito.recordsdk.WeRecFloatView;

/** Follows the shake setting (default preference {@value #KEY_SHAKE}): on, a shake toggles recording. */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String KEY_SHAKE = "werec_shake";

	private final WeRecFloatView view;

	public PreferenceChangeListener(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (!KEY_SHAKE.equals(key)) {
			return;
		}
		boolean enabled = preferences.getBoolean(KEY_SHAKE, false);
		WeRecFloatView.setShakeEnabled(view, enabled);
		Activity activity = WeRecFloatView.getActivity(view);
		if (!enabled) {
			ShakeDetector.release();
		} else if (activity != null && ShakeDetector.register(activity, view)) {
			ShakeDetector.configure(2.6F, 2);
			ShakeDetector.start();
		}
	}
}
