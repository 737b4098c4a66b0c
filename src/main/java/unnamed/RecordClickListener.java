/*
 * Each tap toggles recording, going by the flag kept on FloatWindowSmallView. Starting swaps the
 * button drawable, starts the recorder, notifies the shared RecordCallback, stamps the start time,
 * sets the flag, starts the blink and auto-stop timers and registers the phone receiver. Stopping
 * undoes these, then scans the returned file or shows a failure toast. stopRecording is public so
 * the handler and the teardown task can stop with tapped false.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.galvito.recordsdk.FloatWindowSmallView;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;

/**
 * The small window's record button: starts recording in place (not with less than 160 MB free), and stops
 * it when tapped 5 s or more after the start; the stopped video is scanned, and opens once scanned.
 */
public final class RecordClickListener implements View.OnClickListener {

	private final FloatWindowSmallView view;

	public RecordClickListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void onClick(View button) {
		if (FloatWindowSmallView.isRecording(view)) {
			stopRecording(view, true);
		} else {
			startRecording(view);
		}
	}

	private static void startRecording(FloatWindowSmallView view) {
		Context context = FloatWindowSmallView.getViewContext(view);
		// Below 160 MB free only the toast shows; the flag stays off and nothing else changes.
		if (FloatWindowSmallView.getAvailableStorageMb() < 160) {
			toast(context, "check_sdcard2", Toast.LENGTH_LONG);
			return;
		}
		FloatWindowSmallView.getRecordButton(view)
				.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "end_record"));
		YmtxRecordSDK.startRecording();
		FloatWindowSmallView.getRecordCallback(view).onRecordStart();
		FloatWindowSmallView.setStartTime(view, System.currentTimeMillis());
		FloatWindowSmallView.setRecording(view, true);
		FloatWindowSmallView.startRecordTimer(view);
		FloatWindowSmallView.startAutoStopTimer(view);
		IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(FloatWindowSmallView.getPhoneReceiver(view), filter);
	}

	/** Stops the small window's recording; a tap ({@code tapped}) before 5 s only shows action_record_short. */
	public static void stopRecording(FloatWindowSmallView view, boolean tapped) {
		Context context = FloatWindowSmallView.getViewContext(view);
		// Example: started at t and tapped at t+3000 gives 3000 < 5000, so only the toast shows
		// and recording goes on. A call with tapped false skips this check.
		if (tapped && System.currentTimeMillis() - FloatWindowSmallView.getStartTime(view) < 5000) {
			toast(context, "action_record_short", Toast.LENGTH_SHORT);
			return;
		}
		FloatWindowSmallView.getRecordButton(view)
				.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "start_record"));
		String path = YmtxRecordSDK.stopRecording();
		FloatWindowSmallView.setVideoPath(view, path);
		FloatWindowSmallView.getRecordCallback(view).onRecordStop();
		FloatWindowSmallView.stopRecordTimer(view);
		FloatWindowSmallView.stopAutoStopTimer(view);
		FloatWindowSmallView.setRecording(view, false);
		// Pairs with the registerReceiver in startRecording, so this runs only after a real start;
		// unregisterReceiver throws for a receiver that is not registered.
		context.unregisterReceiver(FloatWindowSmallView.getPhoneReceiver(view));
		// Resets the 0.5 alpha the blink may have left on the button.
		FloatWindowSmallView.getRecordButton(view).setAlpha(1f);
		if (path != null) {
			FloatWindowSmallView.scanVideoFile(view, new File(path));
		} else {
			toast(context, "record_failed2", Toast.LENGTH_LONG);
		}
	}

	private static void toast(Context context, String name, int length) {
		Toast.makeText(context, ResourceUtil.getResourceId(context, "string", name), length).show();
	}
}
