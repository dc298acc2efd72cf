/*
 * Builds gateway addresses by joining a base address with a fixed path for each Operation, kept in
 * a map that is filled once when the class loads.
 */
package com.bradera.ecash.api;

import java.util.HashMap;
import java.util.Map;

public class ApiUrl {
	private static final String URL = "https://wallet-gateway.example:11001/mobilechat/api/v1";
    private static Map<Operation, String> mUrlOperationMap = null;
    
    static {
    	mUrlOperationMap = new HashMap<Operation, String>();
    	mUrlOperationMap.put(Operation.LOGIN, "/login");
    	mUrlOperationMap.put(Operation.SIMULATE_SMS, "/sms");
        mUrlOperationMap.put(Operation.VALIDATE, "/validate");
        mUrlOperationMap.put(Operation.TRANSFER_MEMBER_INQUIRY, "/transfer/member/inquiry");
        mUrlOperationMap.put(Operation.TRANSFER_MEMBER_PAYMENT, "/transfer/member/payment");
        mUrlOperationMap.put(Operation.BALANCE_INQUIRY, "/account/balanceInquiry");
        mUrlOperationMap.put(Operation.OTP_GENERAL, "/openotp/request");
    }
	
    /**
     * Only seven Operation values get a path above, so a new operation needs a map entry first;
     * with base B, BALANCE_INQUIRY yields B/account/balanceInquiry.
     */
    public static String getUrl(Operation operation) {
    	// The system property ecash.gateway.url, when set (tests, a local gateway), replaces URL.
    	return System.getProperty("ecash.gateway.url", URL) + mUrlOperationMap.get(operation);
    }
}
