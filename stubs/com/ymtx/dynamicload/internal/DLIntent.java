// Stand-in for the plugin loader's DLIntent (com.ymtx.dynamicload): an Intent naming an activity inside a plugin apk.
package com.ymtx.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

	private final String pluginPackage;
	private final String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
