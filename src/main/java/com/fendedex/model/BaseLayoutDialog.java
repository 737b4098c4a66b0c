package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.google.gson.JsonObject;

/**
 * A page of FendeDexActivity: its layout becomes the activity's content. Pages share the
 * activity, the progress dialog and the UI handler.
 */
public abstract class BaseLayoutDialog implements View.OnClickListener {
	private final int layoutId;
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private final Handler handler;

	public BaseLayoutDialog(int layoutId, Activity activity, ProgressDialog progressDialog, Handler handler) {
		this.layoutId = layoutId;
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.handler = handler;
	}

	public void initView() {
		activity.setContentView(layoutId);
	}

	protected void bindClick(int id) {
		activity.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		AppUtils.logger.debug("{} click {}", getClass().getSimpleName(), view.getId());
	}

	/** Builds the page of that class name on the same activity, dialog and handler, and shows it. */
	public void showPage(String className) {
		newPage(className, activity, progressDialog, handler).initView();
	}

	static BaseLayoutDialog newPage(String className, Activity activity, ProgressDialog dialog, Handler handler) {
		try {
			return (BaseLayoutDialog) Class.forName(className)
					.getConstructor(Activity.class, ProgressDialog.class, Handler.class)
					.newInstance(activity, dialog, handler);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no page " + className, e);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public Handler getHandler() {
		return handler;
	}

	/** Stores the account and its password once the server has accepted them (code 1000). */
	public static void saveAccount(String account, String pwd, JsonObject result) {
		if (AppUtils.isSuccess(result)) {
			AppUtils.savePreference("FENDEDEX_ACCOUNT", account);
			AppUtils.savePreference("FENDEDEX_PWD", pwd);
		}
	}
}
