// Stand-in for the screen recorder SDK (com.ymtx.recordsdk.YmtxRecordSDK and its native library werec).
// Plain: it keeps its state; stopRecording copies the sample a test or the start command set into a new .mp4
// under the record folder and returns its path, else null. The frame hooks count the frames drawn while recording.
package com.ymtx.recordsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class YmtxRecordSDK {

	private static File sample;
	private static File recordDir;
	private static boolean recording;
	private static boolean paused;
	private static boolean inFrame;
	private static int frames;
	private static int supportColor;
	private static int width;
	private static int height;

	/** What a test or the start command gives the recorder: the video it "records" and the folder it writes to. */
	public static synchronized void setSample(File video, String recordPath) {
		sample = video;
		recordDir = recordPath == null ? null : new File(recordPath);
	}

	public static synchronized void YmtxInit(int w, int h) {
		width = w;
		height = h;
	}

	public static synchronized void setSupportColor(int color) {
		supportColor = color;
	}

	public static synchronized void startRecording() {
		recording = true;
		paused = false;
		frames = 0;
	}

	public static synchronized String stopRecording() {
		if (!recording) {
			return null;
		}
		recording = false;
		if (sample == null || recordDir == null || !sample.isFile()) {
			return null;
		}
		File out = new File(recordDir, "werec_" + System.currentTimeMillis() + ".mp4");
		try {
			recordDir.mkdirs();
			Files.copy(sample.toPath(), out.toPath());
			return out.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	public static synchronized void pause() {
		paused = true;
	}

	public static synchronized void resume() {
		paused = false;
	}

	/** Native hook: a frame begins. */
	public static synchronized int beginDraw() {
		inFrame = true;
		return frames;
	}

	/** Native hook: the frame begun is drawn; it is captured while recording. */
	public static synchronized void endDraw() {
		if (inFrame && recording && !paused) {
			frames++;
		}
		inFrame = false;
	}

	public static synchronized boolean isRecording() {
		return recording;
	}

	public static synchronized boolean isPaused() {
		return paused;
	}

	public static synchronized int getFrames() {
		return frames;
	}

	public static synchronized int getWidth() {
		return width;
	}

	public static synchronized int getHeight() {
		return height;
	}
}
