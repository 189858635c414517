// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
package com.google.code.linkedinapi.schema;

public class Person {

	private final String firstName;
	private final String lastName;

	public Person(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
