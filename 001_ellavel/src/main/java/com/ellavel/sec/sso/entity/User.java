package com.ellavel.sec.sso.entity;

import java.io.Serializable;
import java.sql.Date;

/**
 * A user of the database user store: code, name, hashed password, password expiry date, lock
 * state and application permission code ("1" admin, "2" application user).
 */
public class User
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int code;
    private String name;
    private String password;
    private Date passwordExpireDate;
    private boolean locked;
    private String appPermissionTypeCode;
    
    public int getCode()
    {
        return code;
    }
    public String getName()
    {
        return name;
    }
    public void setPassword( String password )
    {
        this.password = password;
    }
    public String getPassword()
    {
        return password;
    }
    public void setPasswordExpireDate( Date passwordExpireDate )
    {
        this.passwordExpireDate = passwordExpireDate;
    }
    public Date getPasswordExpireDate()
    {
        return passwordExpireDate;
    }
    public boolean isLocked()
    {
        return locked;
    }
    public String getAppPermissionTypeCode()
    {
        return appPermissionTypeCode;
    }
}
