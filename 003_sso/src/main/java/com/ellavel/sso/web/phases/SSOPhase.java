/*
 * Base phase whose doProcess returns true without doing any work. LAST_PHASE is a shared instance
 * of it, and subclasses reach the controller singleton through getController.
 */
package com.ellavel.sso.web.phases;

import com.ellavel.sso.web.SSOWebController;

import java.io.Serializable;

public class SSOPhase implements Serializable {

    public static final SSOPhase LAST_PHASE = new SSOPhase();

    public boolean doProcess() throws Throwable {

        return true;
    }

    protected SSOWebController getController() {

        return SSOWebController.getInstance();
    }
}
