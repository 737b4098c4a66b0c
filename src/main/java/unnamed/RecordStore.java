package unnamed;

import android.content.Context;
import android.util.Log;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads the recorded videos' details from the .mp4 files themselves. */
public class RecordStore {

	public RecordStore(Context ctx) {
	}

	/** The video at {@code path}, or null when there is no readable .mp4 with a length there. */
	public VideoInfo findByPath(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !startsWithFileType(file)) {
			return null;
		}
		try (IsoFile iso = new IsoFile(file)) {
			MovieBox movie = iso.getMovieBox();
			MovieHeaderBox header = movie == null ? null : movie.getMovieHeaderBox();
			if (header == null || header.getTimescale() <= 0 || header.getDuration() <= 0) {
				return null;
			}
			int width = 0, height = 0;
			for (TrackBox track : movie.getBoxes(TrackBox.class)) {
				TrackHeaderBox th = track.getTrackHeaderBox();
				if (th != null && th.getWidth() > 0) {
					width = (int) th.getWidth();
					height = (int) th.getHeight();
					break;
				}
			}
			long ms = header.getDuration() * 1000 / header.getTimescale();
			return new VideoInfo(file.getAbsolutePath(), file.length(), width, height, ms);
		} catch (Exception e) {
			Log.w("RecordStore", "not a readable video: " + path, e);
			return null;
		}
	}

	/** Whether the file opens with an mp4 'ftyp' box; the parser would take long over other data. */
	private static boolean startsWithFileType(File file) {
		byte[] head = new byte[8];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(head);
		} catch (IOException e) {
			return false;
		}
		return head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
	}
}
