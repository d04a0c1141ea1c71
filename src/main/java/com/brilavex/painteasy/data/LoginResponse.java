package com.brilavex.painteasy.data;

/**
 * What the gallery server answers to a login or sign-up.
 */
public class LoginResponse {

	private String customerId = null;
	private String displayName = null;

	/**
	 * Both values are stored as given, and either may be null.
	 */
	public LoginResponse(String customerId, String displayName) {
		this.customerId = customerId;
		this.displayName = displayName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
