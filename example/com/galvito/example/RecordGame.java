package com.galvito.example;

import android.app.Activity;
import android.os.Bundle;

import com.galvito.recordsdk.WeRecFloatView;

/** A game's activity doing the host's part of the recorder, and no more: its lifecycle and the float window. */
public class RecordGame extends Activity {

	/** Which float window the game starts with: 0 the TV icon, 1 the small window. */
	public static int floatType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeRecFloatView.getInstance().onCreate(this);
		WeRecFloatView.getInstance().initRecordView(this, floatType);
		WeRecFloatView.getInstance().startWeRecService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WeRecFloatView.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		WeRecFloatView.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		WeRecFloatView.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		WeRecFloatView.getInstance().stopWeRecService();
		WeRecFloatView.getInstance().onDestroy();
		super.onDestroy();
	}
}
