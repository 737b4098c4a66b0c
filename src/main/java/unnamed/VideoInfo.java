package unnamed;

/** A recorded video as read from its file: path, size in bytes, picture size and length in ms. */
public class VideoInfo {

	private final String path;
	private final long size;
	private final int width;
	private final int height;
	private final long duration;

	public VideoInfo(String path, long size, int width, int height, long duration) {
		this.path = path;
		this.size = size;
		this.width = width;
		this.height = height;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Length in milliseconds. */
	public long getDuration() {
		return duration;
	}
}
