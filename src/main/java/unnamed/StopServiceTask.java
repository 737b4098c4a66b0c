/*
 * Unbinds only while a binder is held, then calls onServiceDisconnected directly, because
 * unbinding does not deliver that callback; this makes the connection drop its binder. stopService
 * then ends the started service.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.WeRecFloatView;

/** Unbinds FloatViewService when bound, drops the binder, and stops the service. */
public final class StopServiceTask implements Runnable {

	private final WeRecFloatView view;

	public StopServiceTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Activity activity = WeRecFloatView.getActivity(view);
		WeRecFloatView.FloatServiceConnection connection = WeRecFloatView.getConnection(view);
		if (WeRecFloatView.getBinder(view) != null) {
			activity.unbindService(connection);
			connection.onServiceDisconnected(null);
		}
		activity.stopService(new Intent(activity, FloatViewService.class));
	}
}
