/*
 * One intent serves both the start and the bind. Starting the service explicitly keeps it alive
 * after an unbind, since a service that is only bound is destroyed when its last client unbinds.
 * The bind then hands the binder to the float view's shared connection.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.WeRecFloatView;

/** Starts FloatViewService unless it runs already, and binds it. */
public final class StartServiceTask implements Runnable {

	private final WeRecFloatView view;

	public StartServiceTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Activity activity = WeRecFloatView.getActivity(view);
		Intent intent = new Intent(activity, FloatViewService.class);
		if (!WeRecFloatView.isServiceRunning(view, activity, FloatViewService.class.getName())) {
			activity.startService(intent);
		}
		activity.bindService(intent, WeRecFloatView.getConnection(view), Context.BIND_AUTO_CREATE);
	}
}
