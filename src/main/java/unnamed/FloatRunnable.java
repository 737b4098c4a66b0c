package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

/** Posted on the small window's main-thread handler once its video is scanned: opens the video. */
public final class FloatRunnable implements Runnable {

	private final FloatWindowSmallView view;

	public FloatRunnable(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void run() {
		FloatWindowSmallView.openRecordedVideo(view);
	}
}
