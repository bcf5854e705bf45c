/*
 * Backing bean that passes the shared controller's JNLP file value through to views.
 */
package com.ellavel.sso.web.backingbeans;

public class CollectInfoBean extends SSOBean {

    public String getJnlpFile() {
        return getController().getJnlpFile();
    }
}
