/*
 * Resolves the game activity, builds the target from the SDK's plugin folder and the package name,
 * and streams the bundled asset over any file already there. Every failure is logged and
 * swallowed, so the caller never sees an exception.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.galvito.recordsdk.WeRecFloatView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies the video plugin the SDK ships (asset {@value #ASSET}) to the game's plugin folder. */
public final class PluginCopyTask implements Runnable {

	public static final String ASSET = "plugin.apk";

	private final WeRecFloatView view;

	public PluginCopyTask(WeRecFloatView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Activity activity = WeRecFloatView.getActivity(view);
		if (activity == null) {
			return;
		}
		// The package name is appended directly to the plugin path. Files.copy does not create
		// folders, so a missing folder ends in the IOException branch.
		File target = new File(WeRecFloatView.getPluginPath(activity) + activity.getPackageName(), ASSET);
		try (InputStream in = activity.getAssets().open(ASSET)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Log.d("PluginCopyTask", "plugin copied to " + target);
		} catch (FileNotFoundException e) {
			Log.d("PluginCopyTask", "no plugin shipped");
		} catch (IOException e) {
			Log.w("PluginCopyTask", "plugin copy failed", e);
		}
	}
}
