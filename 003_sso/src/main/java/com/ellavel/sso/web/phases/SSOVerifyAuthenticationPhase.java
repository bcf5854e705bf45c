/*
 * Finishes the flow on the verify page. It decrypts the verification code with the encryption
 * context stored by the handle-request phase, then asks the client for access info using the
 * request token. The access info is stored on the controller in a map, and the per-request state
 * is cleared. The handle-request page returns false, and any other page throws
 * SSOInvalidRequestException.
 */
package com.ellavel.sso.web.phases;

import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.impl.SSOGetAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.web.SSOWebControllerHelper;
import com.ellavel.sso.web.exceptions.SSOInvalidRequestException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOVerifyAuthenticationPhase extends SSOPhase
{

    private static Logger logger = LoggerFactory.getLogger(SSOVerifyAuthenticationPhase.class);

    @Override
    public boolean doProcess() throws Throwable {

        logger.info("STARTED");

        String requestedPage = SSOWebControllerHelper.getRequestedPage();
        if (requestedPage.equals(getController().getVerifyAuthPage())) {
            verifyAuth();
            logger.info("END");
            return true;
        } else if (!requestedPage.equals(getController().getHandleRequestPage())) {
            throw new SSOInvalidRequestException();
        }

        logger.info("END");
        return false;
    }

    private void verifyAuth() throws
            SSOServerNotAvailableException, SSOInvalidRequestException, SSOException {

        logger.info("STARTED");

        String encryptedVerificationCode = getController().getEncryptedVerificationCode();
        // The encrypted verification code must already be on the controller; without it the
        // request is invalid.
        if (encryptedVerificationCode == null) {
            throw new SSOInvalidRequestException();
        }

        String verificationCode = decryptVerificationCode(encryptedVerificationCode);
        SSOGetAccessInfoParamsDTO getAccessInfoParams = new SSOGetAccessInfoParamsDTO();
        getAccessInfoParams.setRequestToken(getController().getRequestToken());
        getAccessInfoParams.setVerificationCode(verificationCode);

        ISSOAccessInfoDTO accessInfo = getController().getClient().getAccessInfo(getAccessInfoParams);
        // The map has three entries: UsingEXAuth is always false, followed by the request token
        // and the access info object.
        Map<String, Object> accessInfoMap = new HashMap<String, Object>();
        accessInfoMap.put("UsingEXAuth", false);
        accessInfoMap.put("RequestToken", getController().getRequestToken());
        accessInfoMap.put("AccessInfo", accessInfo);

        getController().setAccessInfo(accessInfoMap);
        // Per-request state is cleared only after the map is stored; clearing the token before the
        // put above would leave that map entry null.
        getController().setRequestInfo(null);
        getController().setEncryptedRequestId(null);
        getController().setRequestToken(null);

        logger.info("END");
    }

    private String decryptVerificationCode(String encryptedVerificationCode)
            throws SSOEncryptionDecryptionException {

        logger.info("STARTED");

        // This relies on the handle-request phase having stored the context; if it is null, the
        // decrypt call throws NullPointerException.
        SSOEncryptionContext encryptionContext = getController().getEncryptionContext();

        logger.info("END");

        return encryptionContext.decrypt(encryptedVerificationCode);
    }
}
