/*
 * Hiding uses View.GONE, so the float windows also give up their layout space; ShowFloatViewTask
 * undoes it with View.VISIBLE.
 */
package unnamed;

import android.view.View;

import com.galvito.recordsdk.WeRecFloatView;

/** Hides every float window of the recorder. */
public final class HideFloatViewTask implements Runnable {

	private final WeRecFloatView view;

	public HideFloatViewTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		FloatWindowHelper.setVisibility(View.GONE);
	}
}
