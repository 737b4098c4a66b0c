// Stand-in for the plugin loader's proxy activity (com.ymtx.dynamicload): the host activity that a plugin's
// activity runs in. Plain: it shows the plugin package and class the loader hands it.
package com.ymtx.dynamicload;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DLProxyActivity extends Activity {

	public static final String EXTRA_PACKAGE = "extra.package";
	public static final String EXTRA_CLASS = "extra.class";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra(EXTRA_PACKAGE) + "/" + getIntent().getStringExtra(EXTRA_CLASS));
		setContentView(view);
	}
}
