/*
 * Once the player screen's video is prepared, starts playback and switches the play button to its
 * pause icon.
 */
package unnamed;

import android.media.MediaPlayer;

import com.galvito.recordsdk.VideoPlayerActivity;

/** Starts playing once the video is ready, showing the pause icon. */
public class VideoPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

	private final VideoPlayerActivity owner;

	public VideoPlayerPreparedListener(VideoPlayerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		VideoPlayerActivity.getVideoView(owner).start();
		VideoPlayerActivity.getPlayerButton(owner).setBackgroundResource(ResourceUtil.getResourceId(owner, "drawable", "ic_crop_pause"));
		// After 1 s, message 0 lets VideoPlayerHandlerCallback hide the button if the video is
		// still playing.
		VideoPlayerActivity.getHandler(owner).sendEmptyMessageDelayed(0, 1000);
	}
}
