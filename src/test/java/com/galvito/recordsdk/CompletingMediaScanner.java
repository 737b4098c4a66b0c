package com.galvito.recordsdk;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** The device's media scanner: scans a file and reports it scanned, as a phone does (Robolectric's never reports). */
@Implements(MediaScannerConnection.class)
public class CompletingMediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			if (callback != null) {
				callback.onScanCompleted(path, Uri.fromFile(new File(path)));
			}
		}
	}
}
