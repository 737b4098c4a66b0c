/*
 * When the player screen's video finishes, stops the position timer and puts the play icon back on
 * a visible play button. It also moves the seek bar and the time text to the end.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.Date;

/** At the end: stops following the position, shows the end and the play button. */
public class VideoPlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	private final VideoPlayerActivity owner;

	public VideoPlayerCompletionListener(VideoPlayerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		VideoPlayerActivity.stopTimer(owner);
		ImageButton button = VideoPlayerActivity.getPlayerButton(owner);
		button.setBackgroundResource(ResourceUtil.getResourceId(owner, "drawable", "ic_crop_play"));
		button.setVisibility(View.VISIBLE);
		SeekBar bar = VideoPlayerActivity.getSeekBar(owner);
		// The bar's maximum serves as the end position. VideoPlayerHandlerCallback fills the
		// progress in ms from getCurrentPosition, and the text formats this max as a UTC Date, so
		// the max is read as a length in ms.
		bar.setProgress(bar.getMax());
		VideoPlayerActivity.getProgressTimeView(owner).setText(VideoPlayerActivity.getTimeFormat().format(new Date(bar.getMax())));
	}
}
