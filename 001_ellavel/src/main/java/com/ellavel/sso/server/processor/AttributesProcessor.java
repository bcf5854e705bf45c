/*
 * Sorts the attribute DTOs of one call against the attribute definitions the DAO returns, then
 * serves the other processors with that classification. The constructor fills the valid, invalid,
 * device and context lists and the required-attribute flag, and addToValid and addToInvalid let
 * callers append entries later. validate turns the lists into an invalid trial reason id, and
 * throwException maps that id to an exception. addToInvalidTrials, banDevice and banUser write
 * trial, violation and banned rows inside transactions. isBannedDevice and isBannedUser query the
 * banned tables.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.dao.IAttributeDAO;
import com.ellavel.sso.server.dao.IBannedDeviceAttrDAO;
import com.ellavel.sso.server.dao.IBannedUserDAO;
import com.ellavel.sso.server.dao.IInvTrialAttrDAO;
import com.ellavel.sso.server.dao.IInvTrialDAO;
import com.ellavel.sso.server.dao.IViolationDAO;
import com.ellavel.sso.server.entity.Attribute;
import com.ellavel.sso.server.entity.BannedDeviceAttr;
import com.ellavel.sso.server.entity.BannedUser;
import com.ellavel.sso.server.entity.InvTrial;
import com.ellavel.sso.server.entity.InvTrialAttr;
import com.ellavel.sso.server.entity.Violation;
import com.ellavel.sso.server.exceptions.InvalidAttributeException;
import com.ellavel.sso.server.exceptions.MissingRequiredAttributeException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributesProcessor extends SSOProcessor {

    // ==========================================================================
    //                                ATTRIBUTES
    // ==========================================================================
    private final Logger logger = LoggerFactory.getLogger(AttributesProcessor.class);
    /**
     * Filled by classifyAttributes and by addToValid. addToInvalidTrials stores each entry as an
     * attribute row of the trial.
     */
    private final List<ISSOAttributeDTO> validAttrs = new ArrayList<ISSOAttributeDTO>();
    /**
     * May hold null entries for null input attributes, which addToInvalidTrials writes as
     * NULL-ATTR in the trial content. Any entry here makes validate return 11.
     */
    private final List<ISSOAttributeDTO> invalidAttrs = new ArrayList<ISSOAttributeDTO>();
    /**
     * Subset of the valid attributes whose definition has scope 3. It is used for banned-device
     * lookups and is what banDevice records.
     */
    private final List<ISSOAttributeDTO> deviceAttrs = new ArrayList<ISSOAttributeDTO>();
    /**
     * Subset of the valid attributes whose definition has scope 2; validate only checks that it is
     * not empty.
     */
    private final List<ISSOAttributeDTO> contextAttrs = new ArrayList<ISSOAttributeDTO>();
    /**
     * Fixed at construction. It is false when a required, non-ignored definition had no matching
     * input attribute.
     */
    private final boolean allRequiredAttrsFound;

    // ==========================================================================
    //                                METHODS
    // ==========================================================================
    public AttributesProcessor(ISSOAttributeDTO[] params)
            throws SSOException {

        super(IAttributeDAO.class, params);
        // Classification happens once, here. Later calls see lists built from the constructor
        // params plus whatever addToValid and addToInvalid append.
        allRequiredAttrsFound = classifyAttributes();
    }

    @Override
    public ISSOAttributeDTO[] getParams() {
        // Narrows the superclass params to the attribute array given to the constructor.
        return (ISSOAttributeDTO[]) super.getParams();
    }

    /**
     * @return the validAttrs
     */
    public List<ISSOAttributeDTO> getValidAttrs() {
        return validAttrs;
    }

    /**
     * @return the invalidAttrs
     */
    public List<ISSOAttributeDTO> getInvalidAttrs() {
        return invalidAttrs;
    }

    /**
     * @return the deviceAttrs
     */
    public List<ISSOAttributeDTO> getDeviceAttrs() {
        return deviceAttrs;
    }

    /**
     * @return the contextAttrs
     */
    public List<ISSOAttributeDTO> getContextAttrs() {
        return contextAttrs;
    }

    // **************************************************************************
    public void addToInvalid(String attrName, String attrValue) {
        invalidAttrs.add(createAttr(attrName, attrValue));
    }

    public void addToValid(String attrName, String attrValue) {
        validAttrs.add(createAttr(attrName, attrValue));
    }

    private boolean classifyAttributes() throws SSOException {
        logger.info("STARTED");
        List<Attribute> methodAttrs;
        boolean allFound = true;

        // if no attributes --------------------------------------------------
        if (getParams() == null) {
            // With null params every list stays empty and the flag is true. validate on such an
            // instance returns 12, since no device attributes exist.
            return allFound;
        }
        
        // retrieve method attrs ---------------------------------------------
        try {
            // A DAO failure aborts construction with an SSOException wrapping the cause.
            methodAttrs = getDAOObject().getMethodAttrs(Attribute.class);
        } catch (DAOException e) {
            logger.error("Cannot classify attributes", e);
            throw new SSOException("Cannot classify attributes", e);
        }

        // create variables --------------------------------------------------
        Attribute methodAttr;
        String sourceAttrName;
        // Read once from the configuration; a value longer than this is classified invalid.
        int attrValueMaxLength = getConfig().getAttrValueMaxLength();
        int scopeId;

        // loop on attributes to classify them -------------------------------
        sourceLoop:
        for (ISSOAttributeDTO sourceAttr : getParams()) {

            // if null attribute
            if (sourceAttr == null) {
                // The null is kept in the list rather than skipped, so the trial content can show
                // it.
                invalidAttrs.add(null);
                continue;
            }

            // if attribute name is null
            sourceAttrName = sourceAttr.getName();
            // A nameless attribute cannot match any definition, so it is invalid whatever its
            // value.
            if (sourceAttrName == null || sourceAttrName.length() == 0) {
                invalidAttrs.add(sourceAttr);
                continue;
            }

            // find the matching method attribute, otherwise it is extra
            for (int i = 0; i < methodAttrs.size(); i++) {
                methodAttr = methodAttrs.get(i);
                // Names match exactly, case included, through String.equals.
                if (methodAttr.getName().equals(sourceAttrName)) {
                    // if value is missing or longer than the configured maximum
                    if (sourceAttr.getValue() == null
                            || sourceAttr.getValue().length() > attrValueMaxLength) {
                        // For example, with a maximum of 64 a 65-character value lands here, while
                        // an empty value passes this check.
                        invalidAttrs.add(sourceAttr);
                    } else {
                        // An attribute whose definition is ignored goes into no list at all. Its
                        // definition is still removed below, so it counts neither as extra nor as
                        // missing.
                        if(!methodAttr.isIgnored()) {
                            validAttrs.add(sourceAttr);

                            // scope 3 is device, scope 2 is context
                            scopeId = methodAttr.getScopeId();
                            if (scopeId == 3) {
                                deviceAttrs.add(sourceAttr);
                            }

                            if (scopeId == 2) {
                                contextAttrs.add(sourceAttr);
                            }
                        }
                    }
                    // Removing the matched definition makes a second input with the same name find
                    // no match, so that input is classified as extra. It also leaves in
                    // methodAttrs only the definitions no input satisfied.
                    methodAttrs.remove(i);
                    continue sourceLoop;
                }
            }

            // Reached only when no remaining definition carries this name.
            invalidAttrs.add(sourceAttr);
        }

        // check required attributes -----------------------------------------
        for (Attribute attr : methodAttrs) {
            // The first unmatched definition that is required and not ignored ends the method with
            // false. Ignored definitions never make the result false.
            if(!attr.isIgnored() && attr.isRequired()) {
                return false;
            }
        }
        logger.info("END");
        return allFound;
    }

    // **************************************************************************
    public boolean isBannedDevice() throws SSOException {
        logger.info("STARTED");

        // With no device attributes, nothing can match the banned table.
        if (deviceAttrs.size() == 0) {
            return false;
        }

        for (ISSOAttributeDTO deviceAttr : deviceAttrs) {
            try {
                // Returns on the first name and value pair the DAO reports as banned, so later
                // pairs are not queried.
                boolean banned = getBannedDeviceAttrDAO().
                        isBannedDeviceAttribute(deviceAttr.getName(), deviceAttr.getValue());
                if (banned) {
                    return true;
                }
            } catch (DAOException e) {
                logger.error("Cannot validate forbidden attribute", e);
                throw new SSOException("Cannot validate forbidden attribute", e);
            }
        }

        logger.info("END");
        return false;
    }

    public boolean isBannedUser(String userName) throws SSOException {

        try {
            // The user name goes to the DAO as given, and a DAO failure becomes an SSOException.
            return getBannedUserDAO().isBannedUser(userName);
        } catch (DAOException e) {
            logger.error("Cannot validate user is forbidden", e);
            throw new SSOException("Cannot validate user is forbidden");
        }
    }

    // **************************************************************************
    public int validate() throws SSOException {
        logger.info("STARTED");

        // returns an invalid trial reason id, 0 when valid
        if (invalidAttrs.size() > 0) {
            // The checks run in a fixed order and the first failure wins. An input with an invalid
            // attribute and no device attributes yields 11, not 12.
            return 11;
        }

        if (deviceAttrs.size() == 0) {
            return 12;
        }

        if (contextAttrs.size() == 0) {
            return 13;
        }

        // Checked last, so a missing required attribute is reported only once the lists themselves
        // pass.
        if (!allRequiredAttrsFound) {
            return 14;
        }

        logger.info("END");
        return 0;
    }

    // **************************************************************************
    public String addToInvalidTrials(Integer rsnId) throws SSOException {
        // Records a trial with no request id.
        return addToInvalidTrials(rsnId, null);
    }

    public String addToInvalidTrials(Integer reasonId, String requestId)
            throws SSOException {

        logger.info("STARTED");

        String invTrialId;
        InvTrial invTrial;
        InvTrialAttr invTrialAttr;

        // content -----------------------------------------------------------
        StringBuilder content = new StringBuilder();
        // Content is the invalid list joined by commas. For example, [client=abc, null] gives
        // client=abc,NULL-ATTR, and a null value prints as name=null.
        if (invalidAttrs != null && invalidAttrs.size() != 0) {
            append(content, invalidAttrs.get(0));

            for (int i = 1; i < invalidAttrs.size(); i++) {
                content.append(",");
                append(content, invalidAttrs.get(i));
            }
        }

        invTrial = new InvTrial();

        // generate id -------------------------------------------------------
        invTrialId = SSOCoreUtils.generateUniqueId();

        // initialize invalid trial object -----------------------------------
        invTrial.setId(invTrialId);
        invTrial.setMethodId(getCallingMethodId());

        // With no invalid attributes the content field is left unset rather than stored as an
        // empty string.
        if (content.length() != 0) {
            invTrial.setContent(content.toString());
        }

        invTrial.setReasonId(reasonId);
        invTrial.setTime(SharedUtils.getTimestamp());
        invTrial.setRequestId(requestId);

        try {
            // The trial row and one attribute row per valid attribute are written in one
            // transaction, each attribute row keyed by the new trial id.
            openTransaction();

            // add invalid trial and its attributes --------------------------
            getInvTrialDAO().add(invTrial);
            if (validAttrs != null) {
                for (ISSOAttributeDTO validAttribute : validAttrs) {
                    invTrialAttr = new InvTrialAttr();
                    invTrialAttr.setTrialId(invTrialId);
                    invTrialAttr.setAttrName(validAttribute.getName());
                    invTrialAttr.setAttrValue(validAttribute.getValue());
                    getInvTrialAttrDAO().add(invTrialAttr);
                }
            }
            closeTransaction(true);
        } catch (DAOException e) {
            try {
                // On a DAO failure the transaction is closed with false before the SSOException is
                // thrown. If that close fails too, a different SSOException is thrown in its
                // place.
                closeTransaction(false);
            } catch (DAOException f) {
                logger.error("Cannot close the transaction", e);
                throw new SSOException("Cannot close the transaction", e);
            }
            logger.error("Cannot add to invaid trial", e);
            throw new SSOException("Cannot add to invaid trial", e);
        }

        logger.info("END");
        // Callers pass this id to banDevice so that the violation can point at the trial.
        return invTrialId;
    }

    // **************************************************************************
    public void banDevice(String bannedId, boolean validId) throws SSOException {
        logger.info("STARTED");

        // if there is no device attributes ----------------------------------
        if (deviceAttrs.size() == 0) {
            // Without device attributes nothing is recorded, so no violation row exists either.
            return;
        }
        // initialize the violation object -----------------------------------
        Violation violation = new Violation();

        // generate it  ------------------------------------------------------
        String violationId = SSOCoreUtils.generateUniqueId();

        violation.setId(violationId);
        // bannedId names a request when validId is true and an invalid trial otherwise. Only one
        // of the two links is set on the violation.
        if (validId) {
            violation.setRequestId(bannedId);
        } else {
            violation.setInvTrialId(bannedId);
        }
        violation.setForDevice(true);
        violation.setTime(SharedUtils.getTimestamp());

        // add it to repository and its attrs --------------------------------
        try {
            openTransaction();

            getViolationDAO().add(violation);

            // Each device attribute becomes a banned row under the violation id. These name and
            // value pairs are what isBannedDevice checks later.
            for (ISSOAttributeDTO attr : deviceAttrs) {
                BannedDeviceAttr bannedDeviceAttr = new BannedDeviceAttr();

                bannedDeviceAttr.setViolationId(violationId);
                bannedDeviceAttr.setAttrName(attr.getName());
                bannedDeviceAttr.setAttrValue(attr.getValue());
                getBannedDeviceAttrDAO().add(bannedDeviceAttr);
            }
            closeTransaction(true);
        } catch (DAOException e) {
            try {
                closeTransaction(false);
            } catch (DAOException f) {
                logger.error("Cannot close transaction", e);
                throw new SSOException("Cannot close transaction");
            }
            logger.error("Cannot add to violation", e);
            throw new SSOException("Cannot add to violation");
        }

        logger.info("END");
    }

    
    // **************************************************************************
    public void banUser(String requestId, String userName) throws SSOException {
        logger.info("STARTED");

        // Unlike banDevice, this runs even with no device attributes, and the violation always
        // links to a request id.
        Violation violation = new Violation();

        String violationId = SSOCoreUtils.generateUniqueId();

        violation.setId(violationId);
        violation.setRequestId(requestId);
        violation.setForDevice(false);
        violation.setTime(SharedUtils.getTimestamp());
        try {
            openTransaction();

            getViolationDAO().add(violation);

            BannedUser bannedUser = new BannedUser();

            bannedUser.setViolationId(violationId);
            // Writes one banned-user row under the new violation; isBannedUser queries the same
            // DAO by name.
            bannedUser.setUserName(userName);
            getBannedUserDAO().add(bannedUser);

            closeTransaction(true);
        } catch (DAOException e) {
            try {
                closeTransaction(false);
            } catch (DAOException f) {
                logger.error("Cannot close transaction", e);
                throw new SSOException("Cannot close transaction");
            }
            logger.error("Cannot add to violation", e);
            throw new SSOException("Cannot add to violation");
        }

        logger.info("END");
    }

    // **************************************************************************
    public void throwException(int invRsnId) throws SSOException {
        logger.info("STARTED");

        // Codes 11 to 14 match the ones validate returns. Any other code, 0 included, returns
        // without throwing.
        if (invRsnId == 11) {
            logger.error("Attributes contain an invalid attribute");
            throw new InvalidAttributeException("Attributes contain an invalid attribute");
        }

        if (invRsnId == 12) {
            logger.error("No device attributes found");
            throw new InvalidAttributeException("No device attributes found");
        }

        if (invRsnId == 13) {
            logger.error("Attributes dosen't contain any context attributes");
            throw new InvalidAttributeException("Attributes dosen't contain any context attributes");
        }

        if (invRsnId == 14) {
            logger.error("One or more required attributes not found in the request attributes");
            throw new MissingRequiredAttributeException("One or more required attributes not found in the request attributes");
        }

        logger.info("END");
    }

    // **************************************************************************
    public ISSOAttributeDTO createAttr(String name, String value) {
        // Used by addToValid and addToInvalid to wrap a name and value pair.
        return new SSOAttributeDTO(name, value);
    }

    // **************************************************************************
    @Override
    protected IAttributeDAO getDAOObject() {
        return (IAttributeDAO) super.getDAOObject();
    }
    
    // **************************************************************************
    private void append(StringBuilder content, ISSOAttributeDTO attr) {
        // Null entries come from null input attributes kept by classifyAttributes.
        if (attr == null) {
            content.append("NULL-ATTR");
        } else {
            content.append(attr.getName());
            content.append("=");
            content.append(attr.getValue());
        }
    }

    private IBannedDeviceAttrDAO getBannedDeviceAttrDAO() {
        // Each DAO is fetched from the inherited daoManager on every call, not cached in a field.
        return daoManager.getObject(IBannedDeviceAttrDAO.class);
    }

    private IBannedUserDAO getBannedUserDAO() {
        return daoManager.getObject(IBannedUserDAO.class);
    }

    private IViolationDAO getViolationDAO() {
        return daoManager.getObject(IViolationDAO.class);
    }

    private IInvTrialDAO getInvTrialDAO() {
        return daoManager.getObject(IInvTrialDAO.class);
    }

    private IInvTrialAttrDAO getInvTrialAttrDAO() {
        return daoManager.getObject(IInvTrialAttrDAO.class);

    }
}
