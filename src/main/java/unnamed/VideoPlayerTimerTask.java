package unnamed;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.TimerTask;

/** Asks the player screen to show the position; stops once the screen is gone. */
public class VideoPlayerTimerTask extends TimerTask {

	private final VideoPlayerActivity owner;

	public VideoPlayerTimerTask(VideoPlayerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isFinishing() || owner.isDestroyed()) {
			VideoPlayerActivity.stopTimer(owner);
		} else {
			VideoPlayerActivity.getHandler(owner).sendEmptyMessage(1);
		}
	}
}
