package com.fendedex.model;

import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

final class EditPasswordDialog$1$1 implements Runnable {
	private EditPasswordDialog$1 owner;
	private final String account;
	private final String newPassword;
	private final JsonObject result;

	EditPasswordDialog$1$1(EditPasswordDialog$1 owner, String account,
			String newPassword, JsonObject result) {
		this.owner = owner;
		this.account = account;
		this.newPassword = newPassword;
		this.result = result;
	}

	@Override
	public final void run() {
		// The progress dialog is closed first on every path.
		if (this.owner.outer.getProgressDialog().isShowing()) {
			this.owner.outer.getProgressDialog().cancel();
		}
		EditPasswordDialog.saveAccount(this.account, this.newPassword, this.result);
		if (!this.result.has("code")) {
			Toast.makeText(this.owner.outer.getActivity(),
					R.string.network_fail, 1).show();
			return;
		}
		// Code 1000 is success: a success toast is shown, then the home page.
		if ((this.result.has("code"))
				&& (this.result.get("code").getAsInt() == 1000)) {
			Toast.makeText(this.owner.outer.getActivity(),
					R.string.CODE_SUCCESS, 1).show();
			this.owner.outer.showPage(HomePage.class.getName());
			return;
		}

		// Without codeValue, a generic failure text is shown. Otherwise its message is shown with
		// the numeric code appended, e.g. the message followed by "(1003)".
		if (!this.result.has("codeValue")) {
			Toast.makeText(this.owner.outer.getActivity(),
					R.string.unknown_fail, 1).show();
		} else {
			Toast.makeText(
					this.owner.outer.getActivity(),
					AppUtils.getCodeMessage(this.result.get("codeValue")
							.getAsString())
							+ "("
							+ this.result.get("code").getAsInt()
							+ ")", 1).show();
		}
	}
}
