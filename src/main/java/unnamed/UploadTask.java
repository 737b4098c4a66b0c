package unnamed;

import android.content.Context;
import android.util.Log;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Uploads the record window's video: a POST of the .mp4 to the string resource upload_url, when there is one. */
public final class UploadTask implements Runnable {

	private final FloatWindowRecordView record;
	private final String deviceId;
	private final long duration;

	public UploadTask(FloatWindowRecordView record, String deviceId, long duration) {
		this.record = record;
		this.deviceId = deviceId;
		this.duration = duration;
	}

	@Override
	public void run() {
		upload(FloatWindowRecordView.getHostContext(record), FloatWindowRecordView.getVideoPath(record),
				FloatWindowRecordView.getGameId(record), deviceId, duration);
	}

	/** Posts the video with its game id, device id and length (ms) as query; answers the HTTP status, -1 when not sent. */
	public static int upload(Context context, String path, int gameId, String deviceId, long duration) {
		int id = ResourceUtil.getResourceId(context, "string", "upload_url");
		String base = id == 0 ? "" : context.getString(id);
		if (base.isEmpty() || path == null) {
			return -1;
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL(base + "?game_id=" + gameId + "&duration=" + duration + "&device="
					+ URLEncoder.encode(String.valueOf(deviceId), "UTF-8") + "&name="
					+ URLEncoder.encode(new File(path).getName(), "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "video/mp4");
			try (OutputStream out = connection.getOutputStream()) {
				Files.copy(new File(path).toPath(), out);
			}
			int status = connection.getResponseCode();
			Log.d("UploadTask", "upload " + path + ": " + status);
			return status;
		} catch (Exception e) {
			Log.w("UploadTask", "upload failed: " + path, e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
