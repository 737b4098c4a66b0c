package unnamed;

import android.content.Context;

import com.galvito.recordsdk.FloatWindowRecordView;

/** Shortly after a stop: a record window still up gives way to the small window where it was last tapped. */
public final class HideRunnable implements Runnable {

	private final FloatWindowRecordView record;

	public HideRunnable(FloatWindowRecordView record) {
		this.record = record;
	}

	@Override
	public void run() {
		if (FloatWindowHelper.recordView == record && !FloatWindowRecordView.isRecording(record)) {
			Context context = FloatWindowRecordView.getHostContext(record);
			FloatWindowHelper.removeRecordWindow(context);
			FloatWindowHelper.createSmallWindow(context, FloatWindowRecordView.getDownWindowX(record),
					FloatWindowRecordView.getDownWindowY(record), FloatWindowRecordView.getGameId(record));
		}
	}
}
