/*
 * A float menu window inflated from float_window_big. The constructor wires both buttons to
 * onClick and fills FloatWindowHelper.bigWindowParams, creating it on first use. Adding the view
 * to the window manager is left to the caller. The stored x, y and gameId are passed on when a
 * button replaces this menu.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import unnamed.FloatWindowHelper;
import unnamed.ResourceUtil;

/**
 * The menu the TV icon opens, on the icon's side: its record button opens the record window, which records
 * at once; its close button brings the TV icon back.
 */
public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

	private final float x;
	private final float y;
	private final int gameId;

	public FloatWindowBigView(Context context, float x, float y, boolean isRight, int gameId) {
		super(context);
		this.x = x;
		this.y = y;
		this.gameId = gameId;
		LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "float_window_big"), this);
		findViewById(ResourceUtil.getResourceId(context, "id", "btn_float_record")).setOnClickListener(this);
		findViewById(ResourceUtil.getResourceId(context, "id", "btn_float_close")).setOnClickListener(this);

		// Every menu shares one params object, so building a second menu overwrites the position
		// of the first.
		if (FloatWindowHelper.bigWindowParams == null) {
			FloatWindowHelper.bigWindowParams = new WindowManager.LayoutParams();
		}
		WindowManager.LayoutParams params = FloatWindowHelper.bigWindowParams;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		// A right-side menu sits flush at the right edge with x 0, because x then counts from the
		// right. A left menu takes the given x. For example, isRight false and x 40 gives LEFT|TOP
		// at x 40.
		params.gravity = (isRight ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		params.x = isRight ? 0 : (int) x;
		params.y = (int) y;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onClick(View view) {
		Context context = getContext();
		// Any click other than record counts as close. The menu windows are removed and the TV
		// icon is recreated at the stored spot.
		if (view.getId() == ResourceUtil.getResourceId(context, "id", "btn_float_record")) {
			FloatWindowHelper.openRecordWindow(context, x, y);
		} else {
			FloatWindowHelper.removeMenuWindow(context);
			FloatWindowHelper.createTvView(context, x, y, gameId);
		}
	}
}
