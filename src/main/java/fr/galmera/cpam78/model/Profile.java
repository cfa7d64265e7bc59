package fr.galmera.cpam78.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile, kept in preferences by ProfileController.
 */
public class Profile {

	protected String firstName;
	protected String lastName;
	protected String email;
	protected String id;
	protected String streetAddress;
	protected String postalCode;
	protected String city;

	/**
	 * Callers add to, clear and sort this list in place.
	 */
	protected List<Profession> professions = new ArrayList<Profession>();

	public Profile(String firstName, String lastName, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	/**
	 * The email stays optional. Names must not be blank and at least one profession is needed.
	 */
	public boolean isValid() {
		return !isBlank(firstName) && !isBlank(lastName) && !professions.isEmpty();
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * A copy with its own list of the same professions, so editing leaves this profile as it is.
	 */
	public Profile createReplica() {
		Profile p = new Profile(firstName, lastName, email);
		p.id = id;
		p.streetAddress = streetAddress;
		p.postalCode = postalCode;
		p.city = city;
		p.professions.addAll(professions);
		return p;
	}

	public List<Profession> getProfessions() {
		return professions;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
