package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvito.recordsdk.WeRecFloatView;

/**
 * Prepares the record and plugin folders; when enabled, marks the recorder supported, follows the shake
 * setting and shows the first float window at the left edge: the small window for {@link #TYPE_SMALL},
 * else the TV icon.
 */
public final class CreateFloatViewTask implements Runnable {

	public static final int TYPE_TV = 0;
	public static final int TYPE_SMALL = 1;

	private final WeRecFloatView view;
	private final Activity activity;
	private final int type;
	private final boolean enable;

	public CreateFloatViewTask(WeRecFloatView view, Activity activity, int type, boolean enable) {
		this.view = view;
		this.activity = activity;
		this.type = type;
		this.enable = enable;
	}

	@Override
	public void run() {
		WeRecFloatView.prepareDirectories(view, activity);
		if (!enable) {
			return;
		}
		WeRecFloatView.setSupported(view, true);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.OnSharedPreferenceChangeListener listener = WeRecFloatView.getPreferenceListener(view);
		preferences.registerOnSharedPreferenceChangeListener(listener);
		listener.onSharedPreferenceChanged(preferences, PreferenceChangeListener.KEY_SHAKE);

		Context context = activity.getApplicationContext();
		int gameId = ResourceUtil.getInt(context, "game_id", 10100);
		float y = context.getResources().getDisplayMetrics().heightPixels / 2f;
		if (type == TYPE_SMALL) {
			FloatWindowHelper.createSmallWindow(context, 0, y, gameId);
		} else {
			FloatWindowHelper.createTvView(context, 0, y, gameId);
		}
	}
}
