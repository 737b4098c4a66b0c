/** Stand-in for Google Play services' Plus People API: the signed-in person and the people it sees. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Both calls serve only what Plus.signIn set; pageToken is ignored and all visible people come in
 * one page.
 */
public class People {
	public interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? Plus.user : null;
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		Status status = Status.of(client);
		PersonBuffer buffer = new PersonBuffer(status.isSuccess() ? Plus.visible : null);
		return new PendingResult<>(new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return buffer;
			}
		});
	}
}
