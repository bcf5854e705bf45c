/*
 * Base class for the backing beans. Every accessor reads from the SSOWebController singleton or
 * the current request, so the beans keep no state of their own.
 */
package com.ellavel.sso.web.backingbeans;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.web.SSOWebController;
import com.ellavel.sso.web.SSOWebControllerHelper;

import java.io.Serializable;

public class SSOBean implements Serializable {

    protected SSOWebController getController() {
        return SSOWebController.getInstance();
    }

    public String getContextPath() {
        return SSOWebControllerHelper.getRequest().getContextPath();
    }

    /**
     * Returns only the language code of the resource manager's locale, such as en rather than
     * en_US.
     */
    public String getLocale() {
        return SharedUtils.getResourceManager().getLocale().getLanguage();
    }
}
