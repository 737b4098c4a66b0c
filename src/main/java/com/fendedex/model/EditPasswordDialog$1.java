package com.fendedex.model;

import com.google.gson.JsonObject;

final class EditPasswordDialog$1 implements
		Runnable {
	final EditPasswordDialog outer;
	private final String account;
	private final String password;
	private final String newPassword;

	EditPasswordDialog$1(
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

		this.outer
				.getHandler()
				.post(new EditPasswordDialog$1$1(this, this.account,
						this.newPassword, result != null ? result : new JsonObject()));
	}
}
