/*
 * Creates a new request for a client after three gates. The device must not be banned, the client
 * inputs must pass CreateRequestValidator, and the attributes must pass
 * AttributesProcessor.validate. On each failure the client inputs are classified into the
 * attribute processor, an invalid trial is recorded with its reason id, the device may be banned,
 * and the reason id is handed to a throwException method. On success RequestBO generates the
 * request, and its id, token, secret and salt are returned with the configured authentication URL.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.impl.SSORequestInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.exceptions.BannedDeviceException;
import com.ellavel.sso.server.processor.validator.CreateRequestValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateRequestProcessor extends SSOProcessor {

    // ==========================================================================
    //                                ATTRIBUTES
    // ==========================================================================


    private final Logger logger = LoggerFactory.getLogger(CreateRequestProcessor.class);
    private final CreateRequestValidator validator;

    // ==========================================================================
    //                                METHODS
    // ==========================================================================
    public CreateRequestProcessor(ISSOCreateRequestParamsDTO params)
            throws SSOException {
        
        super(IRequestDAO.class, params);

        // initialize objects --------------------------------------------
        validator = new CreateRequestValidator(params);
    }
    
    @Override
    public ISSOCreateRequestParamsDTO getParams() {
        return (ISSOCreateRequestParamsDTO) super.getParams();
    }

    public ISSORequestInfoDTO createRequest() throws SSOException {
        logger.info("STARTED");

        // initialize objects --------------------------------------------
        AttributesProcessor attrsPrc = getAttrsPrc();

        // check banned devices ------------------------------------------
        if (attrsPrc.isBannedDevice()) {
            // The banned-device check comes before input validation. A banned device is recorded
            // with reason 1 and never reaches the other gates.
            classifyAttributes();
            attrsPrc.addToInvalidTrials(1);
            logger.error("This device was banned");
            throw new BannedDeviceException("This device was banned");
        }

        // validate the inputs -------------------------------------------
        int invRsnId = validator.validate();
        if (invRsnId != 0) {
            // Classification must come before addToInvalidTrials so that the client inputs appear
            // in the trial content and attribute rows.
            classifyAttributes();

            String invTrialId = attrsPrc.addToInvalidTrials(invRsnId);
            // reason 38 does not lead to banning the device
            if (invRsnId != 38) {
                // The device is banned with a link to the new invalid trial. banDevice records
                // nothing when no device attributes were sent.
                attrsPrc.banDevice(invTrialId, false);
            }

            validator.throwException(invRsnId);
        }

        // validate attributes -------------------------------------------
        invRsnId = attrsPrc.validate();
        if (invRsnId != 0) {
            classifyAttributes();

            String invTrialId = attrsPrc.addToInvalidTrials(invRsnId);

            // only an invalid attribute bans the device
            if (invRsnId == 11) {
                // For reasons 12 to 14 only the trial is recorded, and the device stays unbanned.
                attrsPrc.banDevice(invTrialId, false);
            }

            attrsPrc.throwException(invRsnId);
        }

        // create request ------------------------------------------------
        RequestBO requestBO = new RequestBO();
        // The client id comes from the validator's client lookup; the rest of the request data
        // comes from the original params.
        Request request = requestBO.generateRequest(
                validator.getClientBO().getClientId(), getParams());

        // construct the return DTO --------------------------------------
        SSORequestInfoDTO requestInfo = new SSORequestInfoDTO();
        requestInfo.setRequestId(request.getId());
        requestInfo.setRequestToken(request.getToken());
        requestInfo.setSecret(request.getSecret());
        requestInfo.setSecretSalt(request.getSecretSalt());
        requestInfo.setAuthenticationUrl(getConfig().getSystemAuthenticationUrl());

        logger.info("END");
        return requestInfo;
    }

    private void classifyAttributes() throws SSOException {
        logger.info("STARTED");
        
        // initialize objects --------------------------------------------
        AttributesProcessor attrsPrc = getAttrsPrc();
        ISSOConfiguration config = getConfig();

        // client id -----------------------------------------------------
        if (validator.getClientBO().isValidKey() && validator.getClientBO().isDefinedClient()) {
            // A valid client is recorded by its resolved client id. Otherwise the raw client key
            // is recorded as invalid under the client-key name, so the trial shows what the caller
            // sent.
            attrsPrc.addToValid(config.getAttrNameClientId(), validator.getClientBO().getClientId());
        } else {
            attrsPrc.addToInvalid(config.getAttrNameClientKey(), getParams().getClientKey());
        }

        // session id ----------------------------------------------------
        if (validator.isValidSessionId()) {
            // Session id and return URL are recorded as given, and the validator's own checks
            // decide whether each is valid or invalid.
            attrsPrc.addToValid(config.getAttrNameClientSessionId(), getParams().getClientSessionId());
        } else {
            attrsPrc.addToInvalid(config.getAttrNameClientSessionId(), getParams().getClientSessionId());
        }

        // return url ----------------------------------------------------
        if (validator.isValidReturnUrl()) {
            attrsPrc.addToValid(config.getAttrNameClientReturnUrl(), getParams().getClientReturnUrl());
        } else {
            attrsPrc.addToInvalid(config.getAttrNameClientReturnUrl(), getParams().getClientReturnUrl());
        }

        logger.info("END");
    }
}
