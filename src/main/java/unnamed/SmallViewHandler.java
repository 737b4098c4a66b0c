package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.FloatWindowSmallView;

/** The small window's main-thread handler: the record button's blink and stops from other threads. */
public final class SmallViewHandler extends Handler {

	/** The timer ticked: the record button shows full on even seconds, dimmed on odd ones. */
	public static final int TICK = 2;
	/** The phone rings (the receiver sends 3) or the time is up: stop recording. */
	public static final int STOP = 3;

	private final FloatWindowSmallView view;

	public SmallViewHandler(FloatWindowSmallView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!FloatWindowSmallView.isRecording(view)) {
			FloatWindowSmallView.getRecordButton(view).setAlpha(1f);
		} else if (msg.what == TICK) {
			FloatWindowSmallView.getRecordButton(view).setAlpha(FloatWindowSmallView.getRecordSeconds() % 2 == 0 ? 1f : 0.5f);
		} else if (msg.what == STOP) {
			RecordClickListener.stopRecording(view, false);
		}
	}
}
