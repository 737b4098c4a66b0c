/*
 * The login home page. initView registers three buttons through bindClick, and onClick starts a
 * Facebook or Google login that reports to AppUtils.loginCallback, or switches to AccountPage.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.fendedex.sdk.r.R;

/** The login home: Facebook and Google logins report to the game's loginCallback; the account page. */
public class HomePage extends BaseLayoutDialog {
	public HomePage(Activity activity, ProgressDialog dialog, Handler handler) {
		super(R.layout.fendedex_home, activity, dialog, handler);
	}

	@Override
	public void initView() {
		super.initView();
		bindClick(R.id.fb_login);
		bindClick(R.id.google_login);
		bindClick(R.id.account_btn);
	}

	@Override
	public void onClick(View view) {
		// The base handler runs for every click, before the id checks below.
		super.onClick(view);
		if (view.getId() == R.id.fb_login)
			AppUtils.facebookLogin(getActivity(), AppUtils.loginCallback);
		else if (view.getId() == R.id.google_login)
			AppUtils.googleLogin(getActivity(), AppUtils.loginCallback);
		else if (view.getId() == R.id.account_btn)
			showPage(AccountPage.class.getName());
	}
}
