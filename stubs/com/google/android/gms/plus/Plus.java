/**
 * Stand-in for Google Play services' Plus entry point. The signed-in person, its account name and
 * the people it sees are what a test or the start command sets with signIn; none signed in makes
 * GoogleApiClient.connect fail.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.List;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	static volatile Person user;
	static volatile String accountName;
	static volatile List<Person> visible = Arrays.asList();

	public static void signIn(Person me, String account, Person... people) {
		user = me;
		accountName = account;
		visible = Arrays.asList(people);
	}

	public static boolean isSignedIn() {
		return user != null;
	}
}
