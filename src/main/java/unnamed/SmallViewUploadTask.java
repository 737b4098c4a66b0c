/*
 * The context, video path and game id are read from the small window when the task runs, not when
 * it is built. They go to UploadTask.upload with the stored device id and length, and the returned
 * status is dropped.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

/** Uploads the small window's video, as UploadTask does. */
public final class SmallViewUploadTask implements Runnable {

	private final FloatWindowSmallView view;
	private final String deviceId;
	private final long duration;

	public SmallViewUploadTask(FloatWindowSmallView view, String deviceId, long duration) {
		this.view = view;
		this.deviceId = deviceId;
		this.duration = duration;
	}

	@Override
	public void run() {
		UploadTask.upload(FloatWindowSmallView.getViewContext(view), FloatWindowSmallView.getVideoPath(view),
				FloatWindowSmallView.getGameId(view), deviceId, duration);
	}
}
