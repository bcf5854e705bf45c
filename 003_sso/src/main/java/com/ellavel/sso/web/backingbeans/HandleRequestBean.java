/*
 * Backing bean that exposes the controller's request id, encrypted request id and authentication
 * URL to the handle-request view.
 */
package com.ellavel.sso.web.backingbeans;

import com.ellavel.sso.dto.ISSORequestInfoDTO;

public class HandleRequestBean extends SSOBean
{

    /**
     * This assumes request info is already set on the controller, whereas getAuthUrl returns null
     * when it is absent.
     */
    public String getRequestId() {
        return getController().getRequestInfo().getRequestId();
    }

    public String getEncryptedRequestId() {
        return getController().getEncryptedRequestId();
    }

    public String getAuthUrl() {
        ISSORequestInfoDTO requestInfo = getController().getRequestInfo();
        return requestInfo == null ? null : requestInfo.getAuthenticationUrl();
    }
}
