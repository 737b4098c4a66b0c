package unnamed;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Looks up the SDK's resources by name, so that a game's own resources can stand in for them. */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/** The id of resource {@code name} of {@code type} (layout, id, string, drawable ...), 0 when there is none. */
	public static int getResourceId(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/** The integer resource {@code name}, else {@code def}. */
	public static int getInt(Context ctx, String name, int def) {
		int id = getResourceId(ctx, "integer", name);
		return id == 0 ? def : ctx.getResources().getInteger(id);
	}

	/** Whether recorded videos are uploaded: the bool resource auto_upload, false when absent. */
	public static boolean isUploadEnabled(Context ctx) {
		int id = getResourceId(ctx, "bool", "auto_upload");
		return id != 0 && ctx.getResources().getBoolean(id);
	}

	/** The YUV colour format the device's H.264 encoder takes: semi-planar unless it offers planar only. */
	public static int getSupportColor() {
		int semi = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
		int planar = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		boolean planarOnly = false;
		try {
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if (!"video/avc".equalsIgnoreCase(type)) {
						continue;
					}
					for (int format : info.getCapabilitiesForType(type).colorFormats) {
						if (format == semi) {
							return semi;
						}
						planarOnly |= format == planar;
					}
				}
			}
		} catch (RuntimeException e) {
			// no codec list on this device: keep the default
		}
		return planarOnly ? planar : semi;
	}
}
