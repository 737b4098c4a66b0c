package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galvito.recordsdk.FloatWindowRecordView;

/** The media scan of the record window's video completed: the video opens on the main thread. */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

	private final FloatWindowRecordView record;

	public ScanCompletedListener(FloatWindowRecordView record) {
		this.record = record;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		record.sendStateMessage(UiHandler.SCANNED);
	}
}
