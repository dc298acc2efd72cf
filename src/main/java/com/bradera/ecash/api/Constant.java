/*
 * Holds a fixed msisdn that SimulateSMS sends with each simulated message.
 */
package com.bradera.ecash.api;

public class Constant {
    public static final String DEFAULT_TEST_MSISDN = "081200000000";
}
