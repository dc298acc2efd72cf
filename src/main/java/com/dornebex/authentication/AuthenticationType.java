/*
 * Names each authentication screen, sent as AuthenticationActivity's "page" extra.
 */
package com.dornebex.authentication;

public enum AuthenticationType {
	SIGN_UP, SIGN_IN, VERIFY_ACCOUNT, FORGOT_PASSWORD, FORGOT_PASSWORD_CODE, FORGOT_PASSWORD_VERIFY, MIGRATION, CHECKING_ACCOUNT
}
