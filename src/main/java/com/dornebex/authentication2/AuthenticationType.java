/*
 * Names the screens AuthenticationActivity can open, passed to it as the "page" intent extra.
 */
package com.dornebex.authentication2;

public enum  AuthenticationType {
    SIGN_UP,
    SIGN_IN,
    VERIFY_ACCOUNT,
    FORGOT_PASSWORD,
    FORGOT_PASSWORD_CODE,
    FORGOT_PASSWORD_VERIFY,
    MIGRATION,
    CHECKING_ACCOUNT,
    PHONE_VERIFICATION,
    PHONE_WAIT_VERIFICATION,
    SET_PROFILE,
    REGISTER_EMAIL
}
