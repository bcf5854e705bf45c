/*
 * Serializable criteria for a login-trial search, combining filters with paging (startIndex,
 * rowCount) and sorting; reasonId is a boxed Integer, so unlike the int paging values it can be
 * null.
 */
package com.ellavel.sso.server.dto.reports;

import java.io.Serializable;
import java.sql.Timestamp;

public interface ISSOLoginTrialSearchDTO
    extends Serializable
{
    boolean isSucceeded();

    Timestamp getFromDate();

    Timestamp getToDate();

    String getClientId();

    String getUserName();

    String getLocalHostIp();
    
    String getLocalHostName();
    
    Integer getReasonId();

    int getStartIndex();

    int getRowCount();

    String getSortColumn();

    boolean isSortAscending();
}
