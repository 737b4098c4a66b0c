package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/** Runs every 500 ms while the record window records: counts the time recorded and has the time text shown. */
public final class RecordTimerTask extends TimerTask {

	private final FloatWindowRecordView record;
	private long ticks;

	public RecordTimerTask(FloatWindowRecordView record) {
		this.record = record;
	}

	@Override
	public void run() {
		long duration = ticks++ * 500;
		FloatWindowRecordView.setRecordedDuration(record, duration);
		FloatWindowRecordView.setElapsedSeconds((int) (duration / 1000));
		record.sendStateMessage(UiHandler.TICK);
	}
}
