package com.google.android.gms.games.multiplayer;

/** Stand-in for Play Games' OnInvitationReceivedListener. */
public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
