/*
 * Maps the gateway's status text to a StatusCode that run and the subclasses compare against.
 */
package com.bradera.ecash.api;

public class ResponseStatus {
	public enum StatusCode {
		RESPONSE_PROCESSED,
		RESPONSE_ERROR_GENERAL,
		RESPONSE_TOKEN_EXPIRED,
		RESPONSE_REG_KEY_NOT_FOUND,
		RESPONSE_MEMBER_NOT_EXIST,
	}	
	
	/**
	 * Matching is exact and case-sensitive; any other text, such as "processed" or "FAILED", maps
	 * to RESPONSE_ERROR_GENERAL.
	 */
	public static StatusCode getResponseCode(String status) {
		if (status.compareTo("PROCESSED") == 0)
			return StatusCode.RESPONSE_PROCESSED;
		else if (status.compareTo("TOKEN_EXPIRED") == 0)
			return StatusCode.RESPONSE_TOKEN_EXPIRED;
		else if (status.compareTo("REG_KEY_NOT_FOUND") == 0)
			return StatusCode.RESPONSE_REG_KEY_NOT_FOUND;
		else if (status.compareTo("MEMBER_NOT_EXIST") == 0)
			return StatusCode.RESPONSE_MEMBER_NOT_EXIST;			
		else
			return StatusCode.RESPONSE_ERROR_GENERAL;
	}
}
