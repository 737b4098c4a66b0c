package unnamed;

import android.view.View;

import com.galvito.recordsdk.WeRecFloatView;

/** Shows again the float windows that HideFloatViewTask hid. */
public final class ShowFloatViewTask implements Runnable {

	private final WeRecFloatView view;

	public ShowFloatViewTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		FloatWindowHelper.setVisibility(View.VISIBLE);
	}
}
