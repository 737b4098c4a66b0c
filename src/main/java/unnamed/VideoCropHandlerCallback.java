package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.Date;
import java.util.TimeZone;

/**
 * The crop screen's messages: 0 hides the play button while playing, 1 shows the position and stops at the
 * slice's end, 2 shows the buttons of no cut (back, cut), 3 those of a cut (cancel cut, confirm).
 */
public class VideoCropHandlerCallback implements Handler.Callback {

	private final VideoCropActivity owner;

	public VideoCropHandlerCallback(VideoCropActivity owner) {
		this.owner = owner;
		// the time texts show a length or a position, not a time of day
		VideoCropActivity.getTimeFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public boolean handleMessage(Message msg) {
		VideoView video = VideoCropActivity.getVideoView(owner);
		if (video == null) {
			return false;
		}
		ImageButton button = VideoCropActivity.getPlayerButton(owner);
		switch (msg.what) {
		case 0:
			if (video.isPlaying()) {
				button.setVisibility(View.INVISIBLE);
			}
			return true;
		case 1:
			int position = video.getCurrentPosition();
			int end = (int) VideoCropActivity.getEndPosition(owner);
			if (video.isPlaying() && position >= end) {
				video.pause();
				position = end;
				button.setBackgroundResource(ResourceUtil.getResourceId(owner, "drawable", "ic_crop_play"));
				button.setVisibility(View.VISIBLE);
			}
			VideoCropActivity.getSliceSeekBar(owner).setPlayingProgress(position);
			VideoCropActivity.getProgressTimeView(owner).setText(VideoCropActivity.getTimeFormat().format(new Date(position)));
			return true;
		case 2:
		case 3:
			boolean cutting = msg.what == 3;
			VideoCropActivity.getCancelCutButton(owner).setVisibility(cutting ? View.VISIBLE : View.GONE);
			VideoCropActivity.getConfirmCutButton(owner).setVisibility(cutting ? View.VISIBLE : View.GONE);
			VideoCropActivity.getBackButton(owner).setVisibility(cutting ? View.GONE : View.VISIBLE);
			VideoCropActivity.getCutButton(owner).setVisibility(cutting ? View.GONE : View.VISIBLE);
			return true;
		default:
			return false;
		}
	}
}
