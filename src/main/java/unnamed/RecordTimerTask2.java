package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/** Runs every 500 ms while the small window records: counts the seconds and has the record button blink. */
public final class RecordTimerTask2 extends TimerTask {

	private final FloatWindowSmallView view;
	private int ticks;

	public RecordTimerTask2(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void run() {
		FloatWindowSmallView.setRecordSeconds(ticks++ / 2);
		view.sendHandlerMessage(UiHandler2.TICK);
	}
}
