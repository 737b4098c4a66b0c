package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/** The 10-minute limit of the small window: stops the recording. */
public final class AutoStopTask2 extends TimerTask {

	private final FloatWindowSmallView view;

	public AutoStopTask2(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.sendHandlerMessage(UiHandler2.STOP);
	}
}
