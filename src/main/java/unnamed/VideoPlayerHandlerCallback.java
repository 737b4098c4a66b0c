package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.Date;
import java.util.TimeZone;

/** The player screen's messages: 0 hides the play button while playing, 1 shows the position. */
public class VideoPlayerHandlerCallback implements Handler.Callback {

	private final VideoPlayerActivity owner;

	public VideoPlayerHandlerCallback(VideoPlayerActivity owner) {
		this.owner = owner;
		// the time texts show a length or a position, not a time of day
		VideoPlayerActivity.getTimeFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public boolean handleMessage(Message msg) {
		VideoView video = VideoPlayerActivity.getVideoView(owner);
		if (video == null) {
			return false;
		}
		if (msg.what == 0) {
			if (video.isPlaying()) {
				VideoPlayerActivity.getPlayerButton(owner).setVisibility(View.INVISIBLE);
			}
		} else if (msg.what == 1) {
			int position = video.getCurrentPosition();
			VideoPlayerActivity.getSeekBar(owner).setProgress(position);
			VideoPlayerActivity.getProgressTimeView(owner).setText(VideoPlayerActivity.getTimeFormat().format(new Date(position)));
		} else {
			return false;
		}
		return true;
	}
}
