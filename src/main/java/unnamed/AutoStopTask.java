package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/** The 10-minute limit of the record window: stops the recording. */
public final class AutoStopTask extends TimerTask {

	private final FloatWindowRecordView record;

	public AutoStopTask(FloatWindowRecordView record) {
		this.record = record;
	}

	@Override
	public void run() {
		record.sendStateMessage(UiHandler.STOP);
	}
}
