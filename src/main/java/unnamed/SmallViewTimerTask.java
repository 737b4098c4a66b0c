package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/** Runs every 500 ms while the small window records: counts the seconds and has the record button blink. */
public final class SmallViewTimerTask extends TimerTask {

	private final FloatWindowSmallView view;
	private int ticks;

	public SmallViewTimerTask(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void run() {
		FloatWindowSmallView.setRecordSeconds(ticks++ / 2);
		view.sendHandlerMessage(SmallViewHandler.TICK);
	}
}
