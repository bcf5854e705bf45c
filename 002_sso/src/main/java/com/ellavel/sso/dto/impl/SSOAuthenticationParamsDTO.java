/*
 * Mutable holder for a login's user name and password, each null until set. The web flow test sets
 * both to empty strings first.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;

/**
 * Credentials of a login: a user name plus a password.
 */
public class SSOAuthenticationParamsDTO implements ISSOAuthenticationParamsDTO
{
    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

}
