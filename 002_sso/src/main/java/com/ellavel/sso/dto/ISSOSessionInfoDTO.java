package com.ellavel.sso.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Session details: user name, login time, minutes left and shared attributes.
 */
public interface ISSOSessionInfoDTO
    extends Serializable
{
    String getUserName();

    Date getLoginTime();

    int getTimeout();

    ISSOAttributeDTO[] getAttributes();
}
