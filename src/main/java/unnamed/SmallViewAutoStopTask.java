package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/** The 10-minute limit of the small window: stops the recording. */
public final class SmallViewAutoStopTask extends TimerTask {

	private final FloatWindowSmallView view;

	public SmallViewAutoStopTask(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.sendHandlerMessage(SmallViewHandler.STOP);
	}
}
