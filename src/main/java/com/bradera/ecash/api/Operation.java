/*
 * Names the gateway calls; ApiUrl maps most of them to paths.
 */
package com.bradera.ecash.api;

public enum Operation {
	UNDEFINED,
	LOGIN,
	SMS,
    VALIDATE,
    TRANSFER_MEMBER_INQUIRY,
    TRANSFER_MEMBER_PAYMENT,
    BALANCE_INQUIRY,
    OTP_GENERAL,
    SIMULATE_SMS,
}
