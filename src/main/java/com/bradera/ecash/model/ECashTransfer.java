package com.bradera.ecash.model;

/**
 * A member to member transfer: filled by the caller (receiver, amount), then by the inquiry
 * (fee, final amount, whether an otp is needed, sender) and the payment (transaction number).
 */
public class ECashTransfer {
	private String mReceiverMsisdn = null;
	private int mAmount = 0;
	private int mFee = 0;
	private int mFinalAmount = 0;
	private boolean mNeedOtp = false;
	private ECashAccount mSender = null;
	private String mDescription = null;
	private String mTransactionNumber = null;

	public String getReceiverMsisdn() {
		return mReceiverMsisdn;
	}
	public void setReceiverMsisdn(String receiverMsisdn) {
		mReceiverMsisdn = receiverMsisdn;
	}

	public int getAmount() {
		return mAmount;
	}
	public void setAmount(int amount) {
		mAmount = amount;
	}

	public void setFee(int fee) {
		mFee = fee;
	}

	public void setFinalAmount(int finalAmount) {
		mFinalAmount = finalAmount;
	}

	public boolean isNeedOtp() {
		return mNeedOtp;
	}
	public void setNeedOtp(boolean needOtp) {
		mNeedOtp = needOtp;
	}

	public void setSender(ECashAccount sender) {
		mSender = sender;
	}

	/**
	 * No caller sets a description, so it is sent as null.
	 */
	public String getDescription() {
		return mDescription;
	}

	public void setTransactionNumber(String transactionNumber) {
		mTransactionNumber = transactionNumber;
	}
}
