package com.ellavel.sso.web.backingbeans;

import com.ellavel.sso.web.SSOSessionListener;
import com.ellavel.sso.web.SSOWebControllerHelper;

public class KillSessionBean extends SSOBean {

    /**
     * Ends the HTTP session whose id the SSO server posts as sid when the user logs out.
     */
    public void kill() {
        SSOSessionListener.invalidate(SSOWebControllerHelper.getRequest().getParameter("sid"));
    }
}
