package com.fendedex.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.fendedex.sdk.r.R;

/** The SDK's progress dialog: spinning, not cancelable by the user. */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
		setMessage(context.getString(R.string.loading_status));
	}
}
