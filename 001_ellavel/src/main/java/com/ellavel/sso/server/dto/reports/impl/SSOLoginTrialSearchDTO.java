/*
 * Mutable search criteria implementing ISSOLoginTrialSearchDTO. Each setter stores its value
 * without validation and the matching getter returns it, so values such as a negative rowCount
 * pass through unchanged.
 */
package com.ellavel.sso.server.dto.reports.impl;

import com.ellavel.sso.server.dto.reports.ISSOLoginTrialSearchDTO;

import java.sql.Timestamp;

public class SSOLoginTrialSearchDTO
    implements ISSOLoginTrialSearchDTO
{
    /**
     * Primitive, so it defaults to false when never set; LoginTrailDAOTest sets it to true
     * explicitly.
     */
    private boolean succeeded;
    /**
     * The Timestamp bounds stay null when not set; LoginTrailDAOTest sets only toDate, to the
     * value of SharedUtils.getTimestamp().
     */
    private Timestamp fromDate;
    private Timestamp toDate;
    private String clientId;
    private String userName;
    private String localHostIp;
    private String localHostName;
    /**
     * Boxed, so it stays null when setReasonId is never called, unlike the primitive fields, which
     * default to 0 or false.
     */
    private Integer reasonId;
    /**
     * sortColumn is null and sortAscending false until set.
     */
    private String sortColumn;
    private boolean sortAscending;
    /**
     * Paging values default to 0; LoginTrailDAOTest uses startIndex 1 with rowCount 10 and passes
     * the same object to both search and getSearchCount.
     */
    private int startIndex;
    private int rowCount;

    public void setSucceeded( boolean succeeded )
    {
        this.succeeded = succeeded;
    }

    public boolean isSucceeded()
    {
        return succeeded;
    }

    public void setFromDate( Timestamp fromDate )
    {
        this.fromDate = fromDate;
    }

    public Timestamp getFromDate()
    {
        return fromDate;
    }

    public void setToDate( Timestamp toDate )
    {
        this.toDate = toDate;
    }

    public Timestamp getToDate()
    {
        return toDate;
    }

    public void setClientId( String clientId )
    {
        this.clientId = clientId;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setReasonId( Integer reasonId )
    {
        this.reasonId = reasonId;
    }

    public Integer getReasonId()
    {
        return reasonId;
    }

    public void setStartIndex( int startIndex )
    {
        this.startIndex = startIndex;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public void setRowCount( int rowCount )
    {
        this.rowCount = rowCount;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public void setSortColumn( String sortColumn )
    {
        this.sortColumn = sortColumn;
    }

    public String getSortColumn()
    {
        return sortColumn;
    }

    public void setSortAscending( boolean sortAscending )
    {
        this.sortAscending = sortAscending;
    }

    public boolean isSortAscending()
    {
        return sortAscending;
    }

    public void setLocalHostIp( final String localHostIp )
    {
        this.localHostIp = localHostIp;
    }

    public String getLocalHostIp()
    {
        return localHostIp;
    }

    public void setLocalHostName( final String localHostName )
    {
        this.localHostName = localHostName;
    }

    public String getLocalHostName()
    {
        return localHostName;
    }
}
