/*
 * Runs one paged search of login trials from the command line and prints both the returned rows
 * and the total count for the same criteria. The DAO is looked up when the object is built, and
 * main then calls testSearch. A finally block clears the DAO manager state and terminates the
 * factory whether or not the search threw.
 */
package com.ellavel.sso.server.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.server.dao.ILoginTrialDAO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;
import com.ellavel.sso.server.dto.reports.impl.SSOLoginTrialSearchDTO;

import java.util.List;

public class LoginTrailDAOTest
{
    private ILoginTrialDAO dao =
        SharedUtils.getDAOManager().getObject( ILoginTrialDAO.class );

    public static void main( String[] args )
    {
        LoginTrailDAOTest test = new LoginTrailDAOTest();

        try
        {
            test.testSearch();
        }
        catch ( DAOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            SharedUtils.getDAOManager().removeState();
            Factory.terminate();
        }
    }

    public void testSearch()
        throws DAOException
    {
        SSOLoginTrialSearchDTO dto = new SSOLoginTrialSearchDTO();
        // Only toDate is set among the date bounds, so fromDate and every filter string stay null.
        dto.setToDate( SharedUtils.getTimestamp() );
        dto.setSucceeded( true );
        dto.setStartIndex( 1 );
        dto.setRowCount( 10 );

        List<ISSOLoginTrialDTO> list = dao.search( dto );
        System.out.println( list );
        // Passes the same dto as the search above, so both calls see identical criteria.
        int cnt = dao.getSearchCount( dto );
        System.out.println( cnt );
    }
}
