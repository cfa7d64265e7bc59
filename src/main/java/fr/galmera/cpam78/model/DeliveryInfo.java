package fr.galmera.cpam78.model;

import java.util.Date;

/**
 * Where and to whom an order of support materials is delivered.
 */
public class DeliveryInfo {

	protected String id;
	protected String firstName;
	protected String lastName;
	protected String email;
	protected String streetAddress;
	protected String postalCode;
	protected String city;
	protected Date date;

	public DeliveryInfo(String firstName, String lastName, String email, String streetAddress,
			String postalCode, String city, Date date) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.streetAddress = streetAddress;
		this.postalCode = postalCode;
		this.city = city;
		this.date = date;
	}

	/**
	 * Names and the whole address are needed; a null counts as blank. The email and id are not.
	 */
	public boolean isValid() {
		return !Profile.isBlank(firstName) && !Profile.isBlank(lastName) && !Profile.isBlank(streetAddress)
				&& !Profile.isBlank(postalCode) && !Profile.isBlank(city);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStreetAddress() {
		return streetAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCity() {
		return city;
	}
}
