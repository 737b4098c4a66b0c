// Stand-in for the plugin loader's DLPluginManager (com.ymtx.dynamicload): loadApk takes an apk that exists;
// startPluginActivity then starts the host's DLProxyActivity naming the plugin's activity, and answers 1 when no
// apk was loaded.
package com.ymtx.dynamicload.internal;

import android.content.Context;
import android.content.Intent;

import com.ymtx.dynamicload.DLProxyActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DLPluginManager {

	public static final int START_RESULT_SUCCESS = 0;
	public static final int START_RESULT_NO_PKG = 1;

	private static DLPluginManager instance;

	private final Set<String> loaded = new HashSet<>();

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager();
		}
		return instance;
	}

	public void loadApk(String path) {
		if (path != null && new File(path).isFile()) {
			loaded.add(path);
		}
	}

	public int startPluginActivity(Context context, DLIntent intent) {
		String apk = intent.getStringExtra("extra.dex.path");
		if (apk == null || !loaded.contains(apk) || !new File(apk).isFile()) {
			return START_RESULT_NO_PKG;
		}
		context.startActivity(new Intent(intent).setClass(context, DLProxyActivity.class)
				.putExtra(DLProxyActivity.EXTRA_PACKAGE, intent.getPluginPackage())
				.putExtra(DLProxyActivity.EXTRA_CLASS, intent.getPluginClass()));
		return START_RESULT_SUCCESS;
	}
}
