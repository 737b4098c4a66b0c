/*
 * One page of the SDK's dialog flow, built on the fendedex_account layout. initView binds the
 * click of edit_pwd_btn, and onClick lets the base class handle a click first, then for that
 * button switches to the EditPasswordDialog page by class name.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.fendedex.sdk.r.R;

/** The account page: its one button opens the password change. */
public class AccountPage extends BaseLayoutDialog {
	public AccountPage(Activity activity, ProgressDialog dialog, Handler handler) {
		super(R.layout.fendedex_account, activity, dialog, handler);
	}

	@Override
	public void initView() {
		super.initView();
		bindClick(R.id.edit_pwd_btn);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.edit_pwd_btn)
			showPage(EditPasswordDialog.class.getName());
	}
}
