package unnamed;

import android.util.Log;

/** Told by the float windows when a recording starts and stops; knows whether one is running and since when. */
public final class RecordCallback {

	private static final RecordCallback INSTANCE = new RecordCallback();

	private boolean recording;
	private long startedAt;

	private RecordCallback() {
	}

	public static RecordCallback getInstance() {
		return INSTANCE;
	}

	public synchronized void onRecordStart() {
		recording = true;
		startedAt = System.currentTimeMillis();
		Log.d("RecordCallback", "record start");
	}

	public synchronized void onRecordStop() {
		Log.d("RecordCallback", "record stop after " + (System.currentTimeMillis() - startedAt) + " ms");
		recording = false;
	}

	public synchronized boolean isRecording() {
		return recording;
	}
}
