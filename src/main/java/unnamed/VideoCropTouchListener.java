/*
 * On each finger-down on the crop screen's video, shows the play button and restarts the 3 s
 * countdown. At its end, message 0 hides the button again if the video is playing.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.galvito.recordsdk.VideoCropActivity;

/** A touch on the video shows the play button again for 3 s. */
public class VideoCropTouchListener implements View.OnTouchListener {

	private final VideoCropActivity owner;

	public VideoCropTouchListener(VideoCropActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			VideoCropActivity.getPlayerButton(owner).setVisibility(View.VISIBLE);
			Handler handler = VideoCropActivity.getHandler(owner);
			// Dropping the pending message 0 first means repeated touches push the hide back
			// instead of an older message hiding the button early.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
		}
		return true;
	}
}
