/*
 * The three possible outcomes of an SSO authentication check.
 */
package com.ellavel.sso.web.enums;

public enum SSOAuthenticationResult {

    ALREADY_AUTHENTICATED,
    AUTHENTICATED,
    NOT_AUTHENTICATED

}
