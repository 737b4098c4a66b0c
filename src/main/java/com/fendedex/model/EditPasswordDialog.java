/*
 * Handles the change-password screen by validating the account, current password, new password and
 * its confirmation, then running the server request on the shared executor. ChangePasswordTask
 * makes the call off the calling thread and posts a ChangePasswordReply through the dialog's
 * handler, which closes the progress dialog and reports the outcome. Each validation failure shows
 * a toast and closes any visible progress dialog before returning, so the spinner does not stay up
 * after a rejected form.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EditPasswordDialog extends BaseLayoutDialog {

	private static final Logger log = LoggerFactory.getLogger(EditPasswordDialog.class);

	public EditPasswordDialog(Activity activity, ProgressDialog dialog, Handler handler) {
		super(R.layout.fendedex_editpwd, activity, dialog, handler);
	}

	@Override
	public final void initView() {
		super.initView();
		// Only these two buttons get click handling.
		int[] buttonIds = { R.id.cannel_login,  R.id.edit_btn };
		int i = 0;
		while (i < buttonIds.length) {
			bindClick(buttonIds[i]);
			++i;

		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The cancel button returns to AccountPage without reading any field.
		if (view.getId() == R.id.cannel_login){
			showPage(AccountPage.class.getName());
			return;
		}
		 if (view.getId() != R.id.edit_btn){
			return;
		}

		final String account = ((EditText) getActivity().findViewById(R.id.user_edit))
				.getEditableText().toString();

		// The empty checks run in field order, so only the first empty field is reported.
		if (!StringUtils.isNotEmpty(account)) {
			Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
			log.warn("account id:{}", account);
			if (getProgressDialog().isShowing()) {
				getProgressDialog().cancel();
			}
			return;
		}
		final String password = ((EditText) getActivity().findViewById(R.id.password_edit))
				.getEditableText().toString();
		if (!StringUtils.isNotEmpty(password)) {
			Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG)
					.show();
			log.warn("account pwd length:{}", password.length());

			if (getProgressDialog().isShowing()) {
				getProgressDialog().cancel();
			}

			return;
		}
		final String newPassword = ((EditText) getActivity().findViewById(R.id.npwd_edit))
				.getEditableText().toString();
		if (!StringUtils.isNotEmpty(newPassword)) {
			Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG)
					.show();
			log.warn("account pwd length:{}", newPassword.length());

			if (getProgressDialog().isShowing()) {
				getProgressDialog().cancel();
			}

			return;
		}
		// The account must be 4 to 20 letters, digits, underscores or hyphens: "ab" fails on
		// length and "user_01" passes. The current password gets no pattern check.
		if (!account.matches("[0-9A-Za-z\\_\\-]{4,20}")) {

			log.warn("account id:{}", account);
			Toast.makeText(getActivity(), R.string.accountid_size,
					Toast.LENGTH_LONG).show();

			if (getProgressDialog().isShowing()) {
				getProgressDialog().cancel();
			}

			return;
		} else {
			// The new password needs 6 to 20 of the same characters, so "abc12" (5 characters) is
			// rejected.
			if (!newPassword.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
				log.warn("account pwd length:{}", newPassword.length());
				Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG)
						.show();

				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}

				return;
			}

			final String confirm = ((EditText) getActivity()
					.findViewById(R.id.npwd_edit2))
					.getEditableText().toString();
			// The confirmation is compared exactly, case included.
			if (!newPassword.equals(confirm)) {

				Toast.makeText(getActivity(), R.string.pwd_not_the_same,
						Toast.LENGTH_LONG).show();

				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}

				return;
			}
		}
		// The spinner is shown here so it covers the request until ChangePasswordReply cancels it.
		if (!getProgressDialog().isShowing()){
			getProgressDialog().show();
		}
		AppUtils.getExecutor().execute(new ChangePasswordTask(this, account, password,
				newPassword));
	}

	static final class ChangePasswordTask implements
			Runnable {
		/**
		 * Package-visible so that ChangePasswordReply can reach the dialog's progress dialog,
		 * activity and pages through its owner.
		 */
		final EditPasswordDialog outer;
		private final String account;
		private final String password;
		private final String newPassword;

		ChangePasswordTask(
				EditPasswordDialog outer, String account,
				String password, String newPassword) {
			this.outer = outer;
			this.account = account;
			this.password = password;
			this.newPassword = newPassword;
		}

		@Override
		public final void run() {
			JsonObject result = ApiRequests.changePassword(this.account,
					this.password, this.newPassword);

			// A null API result is replaced by an empty object, which the reply treats as a
			// network failure because it has no code.
			this.outer
					.getHandler()
					.post(new ChangePasswordReply(this, this.account,
							this.newPassword, result != null ? result : new JsonObject()));
		}
	}

	static final class ChangePasswordReply implements Runnable {
		private ChangePasswordTask owner;
		private final String account;
		private final String newPassword;
		private final JsonObject result;

		ChangePasswordReply(ChangePasswordTask owner, String account,
				String newPassword, JsonObject result) {
			this.owner = owner;
			this.account = account;
			this.newPassword = newPassword;
			this.result = result;
		}

		@Override
		public final void run() {
			// Runs on the handler's thread and closes the dialog before any outcome is shown.
			if (this.owner.outer.getProgressDialog().isShowing()) {
				this.owner.outer.getProgressDialog().cancel();
			}
			// saveAccount receives the result on every reply, before the code is examined.
			EditPasswordDialog.saveAccount(this.account, this.newPassword, this.result);
			if (!this.result.has("code")) {
				Toast.makeText(this.owner.outer.getActivity(),
						R.string.network_fail, Toast.LENGTH_LONG).show();
				return;
			}
			// Code 1000 means success here and leads to a success toast and a switch to HomePage.
			// Any other code shows the codeValue message with the code appended, such as
			// "message(1002)", or a generic failure text when codeValue is missing.
			if ((this.result.has("code"))
					&& (this.result.get("code").getAsInt() == 1000)) {
				Toast.makeText(this.owner.outer.getActivity(),
						R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
				this.owner.outer.showPage(HomePage.class.getName());
				return;
			}

			if (!this.result.has("codeValue")) {
				Toast.makeText(this.owner.outer.getActivity(),
						R.string.unknown_fail, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						this.owner.outer.getActivity(),
						AppUtils.getCodeMessage(this.result.get("codeValue")
								.getAsString())
								+ "("
								+ this.result.get("code").getAsInt()
								+ ")", Toast.LENGTH_LONG).show();
			}
		}
	}
}
