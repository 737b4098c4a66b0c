package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.Date;
import java.util.TimeZone;

/** The record window's main-thread handler: time text, stops from other threads, the finished scan. */
public final class UiHandler extends Handler {

	/** A recording stopped: the time text goes back to 00:00. */
	public static final int STOPPED = 1;
	/** The timer ticked: the time text shows the seconds recorded. */
	public static final int TICK = 2;
	/** The phone rings or the time is up: stop recording. */
	public static final int STOP = 3;
	/** The media scan of the recorded file completed: open it. */
	public static final int SCANNED = 4;

	private final FloatWindowRecordView record;

	public UiHandler(FloatWindowRecordView record, Looper looper) {
		super(looper);
		this.record = record;
		// the time text shows a length, not a time of day
		FloatWindowRecordView.getTimeFormat(record).setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case STOPPED:
				showTime(0);
				break;
			case TICK:
				showTime(FloatWindowRecordView.getElapsedSeconds());
				break;
			case STOP:
				record.stopRecord();
				break;
			case SCANNED:
				FloatWindowRecordView.openRecordedVideo(record);
				break;
			default:
				break;
		}
	}

	private void showTime(int seconds) {
		FloatWindowRecordView.getTimeText(record)
				.setText(FloatWindowRecordView.getTimeFormat(record).format(new Date(seconds * 1000L)));
	}
}
