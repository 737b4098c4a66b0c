package unnamed;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Cuts a span of an .mp4 into a new .mp4 beside it, without re-encoding. */
public final class VideoClipper {

	private VideoClipper() {
	}

	/**
	 * Writes the part of {@code source} from {@code startMs} to {@code endMs} to a new file and returns its path.
	 * The start moves back to the nearest key frame, since a clip must begin on one; the end stays where it is.
	 */
	public static String clip(File source, long startMs, long endMs) throws IOException {
		if (endMs <= startMs) {
			throw new IOException("empty span " + startMs + ".." + endMs);
		}
		String name = source.getName().replaceFirst("\\.[^.]*$", "");
		File target = new File(source.getParentFile(), name + "_" + System.currentTimeMillis() + ".mp4");
		Movie movie = MovieCreator.build(source.getPath());
		List<Track> tracks = movie.getTracks();
		try {
			double start = startMs / 1000.0, end = endMs / 1000.0;
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					start = toKeyFrame(track, start);
					break;
				}
			}
			Movie clipped = new Movie();
			for (Track track : tracks) {
				long[] durations = track.getSampleDurations();
				long scale = track.getTrackMetaData().getTimescale();
				long from = Math.round(start * scale), to = Math.round(end * scale), time = 0;
				int first = durations.length, last = durations.length;
				for (int i = 0; i < durations.length; i++) {
					if (first == durations.length && time >= from) {
						first = i;
					}
					if (time >= to) {
						last = i;
						break;
					}
					time += durations[i];
				}
				if (last > first) {
					clipped.addTrack(new ClippedTrack(track, first, last));
				}
			}
			if (clipped.getTracks().isEmpty()) {
				throw new IOException("nothing in " + startMs + ".." + endMs + " of " + source);
			}
			Container out = new DefaultMp4Builder().build(clipped);
			try (FileOutputStream stream = new FileOutputStream(target)) {
				out.writeContainer(stream.getChannel());
			}
			return target.getPath();
		} catch (RuntimeException e) {
			target.delete();
			throw new IOException("cannot clip " + source, e);
		} finally {
			for (Track track : tracks) {
				track.close();
			}
		}
	}

	/** The time in s of the last key frame at or before {@code time}. */
	private static double toKeyFrame(Track track, double time) {
		long[] durations = track.getSampleDurations();
		long[] sync = track.getSyncSamples();
		long scale = track.getTrackMetaData().getTimescale();
		long cut = Math.round(time * scale), at = 0, previous = 0;
		for (int i = 0, s = 0; i < durations.length; i++) {
			if (s < sync.length && sync[s] == i + 1) {
				if (at > cut) {
					break;
				}
				previous = at;
				s++;
			}
			at += durations[i];
		}
		return (double) previous / scale;
	}
}
