/*
 * Unchecked exception whose message names a method that must run on the database thread.
 */
package com.bradera.service;

import android.support.annotation.NonNull;

public class CatfishDBThreadException extends RuntimeException {

    private static final long serialVersionUID = 1448974227159375L;

    /**
     * Builds the message as a fixed sentence followed by the method name.
     */
    private static String formatMessage(final String methodname) {
        final String reason = "This method SHOULD be called in DB thread: "
                + methodname;
        return reason;
    }

    public CatfishDBThreadException(@NonNull final String methodname) {
        super(formatMessage(methodname));
    }
}
