package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.galvito.recordsdk.VideoCropActivity;

/** Logs where the media scan put a clip the crop screen made. */
public class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

	private final VideoCropActivity owner;

	public MediaScanCompletedListener(VideoCropActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.d("crop", owner.getLocalClassName() + ": clip " + path + " scanned as " + uri);
	}
}
