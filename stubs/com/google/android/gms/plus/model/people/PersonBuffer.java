/** Stand-in for Google Play services' PersonBuffer: a page of people, emptied by close(). */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
	private final List<Person> people = new ArrayList<>();

	public PersonBuffer(List<Person> people) {
		if (people != null)
			this.people.addAll(people);
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int i) {
		return people.get(i);
	}

	public void close() {
		people.clear();
	}
}
