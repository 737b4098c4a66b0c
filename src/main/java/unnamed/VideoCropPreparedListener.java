/*
 * Once the crop screen's video is prepared, starts it at the slice's start position and switches
 * the play button to its pause icon.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.galvito.recordsdk.VideoCropActivity;

/** Starts playing the slice once the video is ready, showing the pause icon. */
public class VideoCropPreparedListener implements MediaPlayer.OnPreparedListener {

	private final VideoCropActivity owner;

	public VideoCropPreparedListener(VideoCropActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		VideoView video = VideoCropActivity.getVideoView(owner);
		// The start position is a long in ms, and seekTo takes int ms.
		video.seekTo((int) VideoCropActivity.getStartPosition(owner));
		video.start();
		VideoCropActivity.getPlayerButton(owner).setBackgroundResource(ResourceUtil.getResourceId(owner, "drawable", "ic_crop_pause"));
		// After 1 s, case 0 in VideoCropHandlerCallback hides the button, but only if the video is
		// still playing then.
		VideoCropActivity.getHandler(owner).sendEmptyMessageDelayed(0, 1000);
	}
}
