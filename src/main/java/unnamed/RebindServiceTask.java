/*
 * Binds through the float view's shared connection, whose callbacks receive the binder;
 * BIND_AUTO_CREATE creates the service if it is not running.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.WeRecFloatView;

/** Binds FloatViewService again when the game resumes. */
public final class RebindServiceTask implements Runnable {

	private final WeRecFloatView view;

	public RebindServiceTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Activity activity = WeRecFloatView.getActivity(view);
		activity.bindService(new Intent(activity, FloatViewService.class), WeRecFloatView.getConnection(view),
				Context.BIND_AUTO_CREATE);
	}
}
