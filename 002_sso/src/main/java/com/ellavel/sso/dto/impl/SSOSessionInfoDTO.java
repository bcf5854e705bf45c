/*
 * Mutable holder describing a logged-in session: the user name, the login time, a timeout value,
 * and an attribute array. Plain setters and getters store each value and hand it back unchanged,
 * with no range checks on any of them.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;

import java.util.Date;

public class SSOSessionInfoDTO implements ISSOSessionInfoDTO
{
    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * The Date is kept by reference. A caller that later mutates the same Date object changes the
     * value this getter returns.
     */
    private Date loginTime;
    /**
     * Being a primitive int, it reads as 0 if the setter is never called. The unit is not set by
     * this class.
     */
    private int timeout;
    private ISSOAttributeDTO[] attributes;

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setLoginTime(Date loginTime)
    {
        this.loginTime = loginTime;
    }

    public Date getLoginTime()
    {
        return loginTime;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setAttributes(ISSOAttributeDTO[] attributes)
    {
        this.attributes = attributes;
    }

    public ISSOAttributeDTO[] getAttributes()
    {
        return attributes;
    }
}
