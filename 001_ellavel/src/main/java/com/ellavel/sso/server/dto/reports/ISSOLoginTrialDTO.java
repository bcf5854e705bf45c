/*
 * Serializable row of the login-trial report; all members are getters except the two setters that
 * let callers fill in localHostIp and localHostName after the row exists.
 */
package com.ellavel.sso.server.dto.reports;

import java.io.Serializable;
import java.sql.Timestamp;

public interface ISSOLoginTrialDTO
    extends Serializable
{
    Timestamp getTime();

    String getClientDesc();

    String getUserName();

    String getReasonDesc();

    String getLocalHostIp();
    
    void setLocalHostIp( final String localHostIp );
    
    String getLocalHostName();
    
    void setLocalHostName( final String localHostName );

    String getRequestId();

    int getTrialNum();

}
