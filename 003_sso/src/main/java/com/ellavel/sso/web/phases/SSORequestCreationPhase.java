/*
 * Creates the SSO request on the create-request page. It takes the attributes left on the
 * controller by the collecting phase and builds create-request parameters from them. Those
 * parameters also carry the client key, the decrypted client password, the session id and a return
 * URL pointing at the verify page. The client is then called. The resulting request info and token
 * are stored on the controller, and the collected info is cleared. The collect-info page returns
 * false, and any other page throws SSOInvalidRequestException.
 */
package com.ellavel.sso.web.phases;

import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.impl.SSOCreateRequestParamsDTO;
import com.ellavel.sso.exceptions.SSOClientNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.web.SSOWebControllerHelper;
import com.ellavel.sso.web.exceptions.SSOInvalidRequestException;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSORequestCreationPhase extends SSOPhase
{

    private static Logger logger = LoggerFactory.getLogger(SSORequestCreationPhase.class);

    @Override
    public boolean doProcess() throws Throwable {

        logger.info("STARTED");
        String requestedPage = SSOWebControllerHelper.getRequestedPage();
        if (requestedPage.equals(getController().getCreateRequestPage())) {
            // Only a visit without request info creates a request; once request info exists,
            // repeat visits return true without calling the client again.
            if (getController().getRequestInfo() == null) {
                ISSOAttributeDTO[] collectedInfo = getController().getCollectedInfo();
                if (collectedInfo == null) {
                    throw new SSOInvalidRequestException();
                }
                ISSORequestInfoDTO requestInfo = createRequest(collectedInfo);
                getController().setRequestInfo(requestInfo);
                getController().setRequestToken(requestInfo.getRequestToken());
                // With the attributes cleared, a later visit after request info has been removed
                // throws instead of resending old data.
                getController().setCollectedInfo(null);
            }
            logger.info("END");
            return true;
        } else if (!requestedPage.equals(getController().getCollectInfoPage())) {
            throw new SSOInvalidRequestException();
        }

        logger.info("END");
        return false;
    }

    private ISSORequestInfoDTO createRequest(ISSOAttributeDTO[] collectedInfo) throws
            SSOServerNotAvailableException, SSOClientNotAuthorizedException, SSOException {

        logger.info("STARTED");

        SSOCreateRequestParamsDTO createRequestParams = new SSOCreateRequestParamsDTO();
        createRequestParams.setClientKey(getController().getClientKey());
        SSODataEncryptionContext encContext = new SSODataEncryptionContext();
        // The stored client password is encrypted, so a new data-encryption context decrypts it
        // just before it goes into the parameters.
        String clientPassword = encContext.decrypt(getController().getEncryptedClientPassword());
        createRequestParams.setClientPassword(clientPassword);
        createRequestParams.setClientSessionId(SSOWebControllerHelper.getSession().getId());
        createRequestParams.setClientReturnUrl(getReturnUrl());
        createRequestParams.setAttributes(collectedInfo);
        ISSORequestInfoDTO requestInfo = getController().getClient().createRequest(createRequestParams);

        logger.info("END");

        return requestInfo;
    }

    private String getReturnUrl() throws SSOException {
        try {
            // Resolves the verify page relative to the current request URL, and a malformed result
            // is wrapped in SSOException.
            return new URL(new URL(SSOWebControllerHelper.getRequest().getRequestURL().toString())
                    , getController().getVerifyAuthPage())
                    .toExternalForm();
        } catch (MalformedURLException e) {
            throw new SSOException("The return url isn't valid url.", e);
        }
    }
}
