package com.bradera.ecash.model;

/**
 * An eCash member account. It always starts with an empty {@link ECashCredentials}, because
 * callers (ECash.storeAccount, setSecurePin) read the credentials right after creating one.
 */
public class ECashAccount {
	private String mMsisdn = null;
	private ECashCredentials mCredentials = null;
	private int mBalance = 0;
	private int mUpperCreditLimit = 0;

	public ECashAccount() {
		mCredentials = new ECashCredentials();
	}

	public String getMsisdn() {
		return mMsisdn;
	}
	public void setMsisdn(String msisdn) {
		mMsisdn = msisdn;
	}

	public ECashCredentials getCredentials() {
		return mCredentials;
	}
	public void setCredentials(ECashCredentials credentials) {
		mCredentials = credentials;
	}

	public int getBalance() {
		return mBalance;
	}
	public void setBalance(int balance) {
		mBalance = balance;
	}

	public void setUpperCreditLimit(int upperCreditLimit) {
		mUpperCreditLimit = upperCreditLimit;
	}
}
