package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galvito.recordsdk.FloatWindowSmallView;

/** The media scan of the small window's video completed: the video opens on the main thread. */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	private final FloatWindowSmallView view;

	public MediaScanListener(FloatWindowSmallView view) {
		this.view = view;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		FloatWindowSmallView.getUiHandler(view).post(view.floatRunnable);
	}
}
