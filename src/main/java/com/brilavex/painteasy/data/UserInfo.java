/*
 * Holds one account's fields for exchange with the gallery server. The constructor fills the
 * customer id, email, password and display name, while the old password and first and last name
 * start null and are set afterwards. Email, password and display name have getters only, so they
 * stay as constructed; the customer id can be replaced later with setCustomerId.
 */
package com.brilavex.painteasy.data;

/**
 * One user's account as sent to and read from the gallery server.
 */
public class UserInfo {

	private String customerId = null;
	private String emailId = null;
	private String password = null;
	private String oldPassword = null;
	private String displayName = null;
	private String firstName = null;
	private String lastName = null;

	public UserInfo(String customerId, String emailId, String password, String displayName) {
		this.customerId = customerId;
		this.emailId = emailId;
		this.password = password;
		this.displayName = displayName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stays null unless setOldPassword was called, so readers must allow for null here.
	 */
	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getDisplayName() {
		return displayName;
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
}
