/*
 * Supplies the SMS destination; getNumber ignores its operation and returns one fixed number for
 * every operation.
 */
package com.bradera.ecash.sms;

import com.bradera.ecash.api.Operation;

public class SMSNumber {
    private static final String DEFAULT_NUMBER = "+6200000000000";

    public static String getNumber(Operation operation) {
        return DEFAULT_NUMBER;
    }
}
