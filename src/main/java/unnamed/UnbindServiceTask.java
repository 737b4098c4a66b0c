package unnamed;

import com.galvito.recordsdk.WeRecFloatView;

/** Unbinds FloatViewService while the game is paused; the binder stays, so that resuming binds again. */
public final class UnbindServiceTask implements Runnable {

	private final WeRecFloatView view;

	public UnbindServiceTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		WeRecFloatView.getActivity(view).unbindService(WeRecFloatView.getConnection(view));
	}
}
