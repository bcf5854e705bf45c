/*
 * Issues and refreshes access tokens for an existing request, identified by its request token.
 * Each public method builds an AccessInfoValidator into the shared validator field, checks the
 * token inputs, then checks the session tied to the request and refreshes it. When a check fails,
 * a classify helper records each input as valid or invalid in the AttributesProcessor from
 * getAttrsPrc. An invalid trial is then written with the reason id, and the validator or session
 * is asked to throw.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.dto.impl.SSOAccessInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.bo.SessionBO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.processor.validator.AccessInfoValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessInfoProcessor extends SSOProcessor {

    // ==========================================================================
    //                                ATTRIBUTES
    // ==========================================================================


    private final Logger logger = LoggerFactory.getLogger(AccessInfoProcessor.class);
    /**
     * Shared by a public method and its classify helpers. It holds only the state of the latest
     * call and is null until getAccessInfo or refreshAccessInfo runs.
     */
    private AccessInfoValidator validator = null;

    // ==========================================================================
    //                                METHODS
    // ==========================================================================


    public AccessInfoProcessor() {
        // No params object is given here; the token inputs arrive through the DTO passed to each
        // public method.
        super(IRequestDAO.class, null);
    }

    public ISSOAccessInfoDTO getAccessInfo(ISSOGetAccessInfoParamsDTO params)
            throws SSOException {
        logger.info("STARTED");

        AttributesProcessor attrsPrc = getAttrsPrc();
        // The refresh token slot is null because this path checks only the request token and the
        // verification code.
        validator = new AccessInfoValidator(params.getRequestToken(),
                params.getVerificationCode(), null);

        int invRsnId = validator.validateGetAccessInfoAttributes();
        if (invRsnId != 0) {
            // Classification must come before addToInvalidTrials, because that call builds the
            // trial content from the invalid list and stores the valid list as trial attributes.
            // The same order is kept after the session check below.
            classifyGetAccessTokenParams(params);
            attrsPrc.addToInvalidTrials(invRsnId);
            validator.throwGetAccessInfoException(invRsnId);
        }

        // The session is looked up from the request the validator resolved from the token, so a
        // token passes only when that request's session also passes.
        SessionBO sessionBO = new SessionBO(validator.getRequestBO()
                .getRequest().getSessionId());

        invRsnId = sessionBO.validateSession();
        if (invRsnId != 0) {
            classifyGetAccessTokenParams(params);
            attrsPrc.addToInvalidTrials(invRsnId);
            sessionBO.throwSessionException(invRsnId);
        }
        sessionBO.refresh();

        SSOAccessInfoDTO accessInfo = new SSOAccessInfoDTO();

        // Both tokens are new unique ids, so each successful call issues a new pair.
        accessInfo.setAccessToken(SSOCoreUtils.generateUniqueId());
        accessInfo.setRefreshToken(SSOCoreUtils.generateUniqueId());

        // A fresh RequestBO is built from the resolved request's id and stores the pair.
        // refreshAccessInfo later returns the access token it reads from the request.
        RequestBO requestBO = new RequestBO(validator.getRequestBO()
                .getRequest().getId());
        requestBO.updateAccessInfo(accessInfo);

        logger.info("END");
        return accessInfo;
    }

    private void classifyGetAccessTokenParams(ISSOGetAccessInfoParamsDTO params)
            throws SSOException {

        logger.info("STARTED");

        // initialize objects --------------------------------------------
        AttributesProcessor attrsPrc = getAttrsPrc();
        ISSOConfiguration config = getConfig();

        // classify params -----------------------------------------------
        classifyRequestToken(params.getRequestToken());

        // The code is recorded as valid only when it is both well formed and defined. In every
        // other case, a null code included, it goes to the invalid list under the same configured
        // name.
        if (validator.isValidVerificationCode()
                && validator.isDefinedVerificationCode()) {
            attrsPrc.addToValid(config.getAttrNameVerificationCode(),
                    params.getVerificationCode());
        } else {
            attrsPrc.addToInvalid(config.getAttrNameVerificationCode(),
                    params.getVerificationCode());

        }

        logger.info("END");
    }

    public ISSOAccessInfoDTO refreshAccessInfo(ISSORefreshAccessInfoParamsDTO params)
            throws SSOException {

        logger.info("STARTED");

        // initialize objects --------------------------------------------
        AttributesProcessor attrsPrc = getAttrsPrc();

        // Validate inputs -----------------------------------------------
        validator = new AccessInfoValidator(params.getRequestToken(), null,
                params.getRefreshToken());

        // Same check, classify and record sequence as getAccessInfo, here with the request token
        // and refresh token.
        int invRsnId = validator.validateRefreshAccessInfoAttributes();
        if (invRsnId != 0) {
            classifyRefreshAccessTokenParams(params);
            attrsPrc.addToInvalidTrials(invRsnId);
            validator.throwRefreshAccessInfoException(invRsnId);
        }

        SessionBO sessionBO = new SessionBO(validator.getRequestBO().getRequest().getSessionId());

        invRsnId = sessionBO.validateSession();
        if (invRsnId != 0) {
            classifyRefreshAccessTokenParams(params);
            attrsPrc.addToInvalidTrials(invRsnId);
            sessionBO.throwSessionException(invRsnId);
        }

        // No new token is generated on refresh. The access token already on the request is
        // returned together with the refresh token the caller sent.
        String accessToken = validator.getRequestBO().getRequest()
                .getAccessToken();
        sessionBO.refresh();

        // return DTO ----------------------------------------------------
        SSOAccessInfoDTO accessInfoDTO = new SSOAccessInfoDTO();
        accessInfoDTO.setAccessToken(accessToken);
        accessInfoDTO.setRefreshToken(params.getRefreshToken());

        logger.info("END");
        return accessInfoDTO;
    }

    private void classifyRefreshAccessTokenParams(
            ISSORefreshAccessInfoParamsDTO params) throws SSOException {

        logger.info("STARTED");

        // initialize objects --------------------------------------------
        AttributesProcessor attrsPrc = getAttrsPrc();
        ISSOConfiguration config = getConfig();

        // classify params -----------------------------------------------
        classifyRequestToken(params.getRequestToken());

        if (validator.isValidRefreshToken()
                && validator.isDefinedRefreshToken()) {
            attrsPrc.addToValid(config.getAttrNameRefreshToken(),
                    params.getRefreshToken());
        } else {
            attrsPrc.addToInvalid(config.getAttrNameRefreshToken(),
                    params.getRefreshToken());

        }

        logger.info("END");
    }

    private void classifyRequestToken(String requestToken) {

        logger.info("STARTED");

        AttributesProcessor attrsPrc = getAttrsPrc();
        ISSOConfiguration config = getConfig();

        // The raw token string is recorded under the configured request-token name. It counts as
        // valid only when the key is valid and the request is defined.
        if (validator.getRequestBO().isValidRequestKey()
                && validator.getRequestBO().isDefinedRequest()) {
            attrsPrc.addToValid(config.getAttrNameRequestToken(), requestToken);
        } else {
            attrsPrc.addToInvalid(config.getAttrNameRequestToken(), requestToken);
        }

        logger.info("END");
    }
}
