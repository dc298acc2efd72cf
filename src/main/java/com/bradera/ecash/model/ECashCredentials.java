package com.bradera.ecash.model;

/**
 * The session credentials of an eCash account: the token from login, the pin and the otp as
 * encrypted by ECashSecure (never in plain text).
 */
public class ECashCredentials {
	private String mToken = null;
	private String mPin = null;
	private String mOtp = null;

	public String getToken() {
		return mToken;
	}
	public void setToken(String token) {
		mToken = token;
	}

	public String getPin() {
		return mPin;
	}
	public void setPin(String pin) {
		mPin = pin;
	}

	public void setOtp(String otp) {
		mOtp = otp;
	}
}
