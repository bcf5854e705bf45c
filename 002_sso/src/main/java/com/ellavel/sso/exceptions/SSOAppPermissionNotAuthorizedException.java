/*
 * Reports a missing app permission, filed under the message key "AppPermissionNotAuthorized" in
 * the SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOAppPermissionNotAuthorizedException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "AppPermissionNotAuthorized";

    public SSOAppPermissionNotAuthorizedException(String message)
    {
        super(MSG_KEY, message);
    }
}
