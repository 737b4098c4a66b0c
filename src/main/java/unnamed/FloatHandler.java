package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.WeRecFloatView;

/** WeRecFloatView's main-thread handler: hides or shows the float windows on request from other threads. */
public final class FloatHandler extends Handler {

	public static final int HIDE = 1;
	public static final int SHOW = 2;

	private final WeRecFloatView view;

	public FloatHandler(WeRecFloatView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == HIDE) {
			new HideFloatViewTask(view).run();
		} else if (msg.what == SHOW) {
			new ShowFloatViewTask(view).run();
		}
	}
}
