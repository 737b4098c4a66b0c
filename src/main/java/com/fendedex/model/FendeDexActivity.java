package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Hosts the account pages: shows the page whose class name the intent carries (HomePage if none). */
public class FendeDexActivity extends Activity {
	public static final String PAGE = "page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.onCreate(this);
		String page = getIntent().getStringExtra(PAGE);
		BaseLayoutDialog.newPage(page != null ? page : HomePage.class.getName(), this,
				new LoadingDialog(this), new Handler(Looper.getMainLooper())).initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.onResume(this);
	}

	/** Sign-in screens opened from the pages answer here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.onActivityResult(this, requestCode, resultCode, data);
	}
}
