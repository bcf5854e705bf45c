/*
 * Handles the handle-request page. Once request info exists on the controller, it builds an
 * encryption context from the request's secret and salt and stores that context on the controller.
 * It also stores the encrypted request id for the view. Any other page redirects to the
 * handle-request page and returns false.
 */
package com.ellavel.sso.web.phases;

import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;
import com.ellavel.sso.web.SSOWebControllerHelper;
import com.ellavel.sso.web.exceptions.SSOInvalidRequestException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOHandleRequestPhase extends SSOPhase
{

    private static Logger logger = LoggerFactory.getLogger(SSOHandleRequestPhase.class);

    @Override
    public boolean doProcess() throws Throwable {

        logger.info("STARTED");

        String requestedPage = SSOWebControllerHelper.getRequestedPage();
        if (requestedPage.equals(getController().getHandleRequestPage())) {
            ISSORequestInfoDTO requestInfo = getController().getRequestInfo();
            // Reaching this page with no request info on the controller is rejected as an invalid
            // request.
            if (requestInfo == null) {
                throw new SSOInvalidRequestException();
            }
            String encryptedReqId = encryptRequestId(requestInfo);
            getController().setEncryptedRequestId(encryptedReqId);
            logger.info("END");
            return true;
        }
        SSOWebControllerHelper.sendRedirect(getController().getHandleRequestPage());

        logger.info("END");
        return false;
    }

    private String encryptRequestId(ISSORequestInfoDTO requestInfo) throws
            SSOEncryptionDecryptionException {

        logger.info("STARTED");

        SSOEncryptionContext encryptionContext = new SSOEncryptionContext(requestInfo
                .getSecret(), requestInfo.getSecretSalt());
        // The context is kept on the controller because the verify phase later decrypts the
        // verification code with it.
        getController().setEncryptionContext(encryptionContext);
        String encryptedReqId = encryptionContext.encrypt(requestInfo.getRequestId());

        logger.info("END");

        return encryptedReqId;
    }
}
