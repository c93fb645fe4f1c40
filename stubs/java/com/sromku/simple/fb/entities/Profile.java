/*
 * Stand-in for Simple Facebook's Profile (not served here): the signed-in user's profile fields.
 */
package com.sromku.simple.fb.entities;

/**
 * Six profile strings set once in the constructor, each returned unchanged by its getter.
 */
public class Profile {

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String email;
	private final String birthday;
	private final String gender;

	public Profile(String id, String firstName, String lastName, String email, String birthday, String gender) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.birthday = birthday;
		this.gender = gender;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}
}
