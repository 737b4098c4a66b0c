/*
 * When the crop screen's video reaches its end, stops the position timer and puts the play icon
 * back on a visible play button. It also moves the slice seek bar and the time text to the video's
 * full length.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.Date;

/** At the end: stops following the position, shows the end and the play button. */
public class VideoCropCompletionListener implements MediaPlayer.OnCompletionListener {

	private final VideoCropActivity owner;

	public VideoCropCompletionListener(VideoCropActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		VideoCropActivity.stopTimer(owner);
		ImageButton button = VideoCropActivity.getPlayerButton(owner);
		button.setBackgroundResource(ResourceUtil.getResourceId(owner, "drawable", "ic_crop_play"));
		button.setVisibility(View.VISIBLE);
		// This is the whole duration, not the slice's end. The time format was set to UTC in
		// VideoCropHandlerCallback's constructor, so the Date prints as a length: for example,
		// 75000 ms shows as 1:15 in whatever pattern the format uses.
		int end = (int) VideoCropActivity.getDuration(owner);
		VideoCropActivity.getSliceSeekBar(owner).setPlayingProgress(end);
		VideoCropActivity.getProgressTimeView(owner).setText(VideoCropActivity.getTimeFormat().format(new Date(end)));
	}
}
