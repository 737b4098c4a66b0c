package unnamed;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.TimerTask;

/** Asks the crop screen to show the position; stops once the screen is gone. */
public class VideoCropTimerTask extends TimerTask {

	private final VideoCropActivity owner;

	public VideoCropTimerTask(VideoCropActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isFinishing() || owner.isDestroyed()) {
			VideoCropActivity.stopTimer(owner);
		} else {
			VideoCropActivity.getHandler(owner).sendEmptyMessage(1);
		}
	}
}
