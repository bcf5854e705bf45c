/*
 * Looks up a client by its key and turns the result into pass or fail reason codes. The
 * constructor runs the lookup through the client DAO right away, but only when the key is exactly
 * 32 characters long. Otherwise the client stays null. validateClient then checks the key format,
 * whether the client exists and whether it is locked, in that order. throwException maps the same
 * codes to SSOClientNotAuthorizedException. getClientId and isLocked dereference the loaded
 * client, so call them only after the client is known to be defined.
 */
package com.ellavel.sso.server.bo;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.exceptions.SSOClientNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.ClientKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientBO extends SSOBaseBO {

	//***************************ATTRS
	private final Logger logger = LoggerFactory.getLogger(ClientBO.class);
	/**
	 * Required key length. findClient only queries the DAO when the key has exactly this many
	 * characters.
	 */
	private static final int KEY_LEN = 32;

	private final String clientKey;
        private final ClientKeyType keyType;
        private final Client client;
        
        /**
         * The client is resolved here, so a DAOException during lookup surfaces as an SSOException
         * from the constructor itself.
         */
        public ClientBO(String clientKey, ClientKeyType keyType) throws SSOException {
            super(IClientDAO.class);//to pass the dao to the base bo
            this.clientKey = clientKey;
            this.keyType = keyType;
            this.client = findClient();
        }

        public Client getClient() {
            return client;
        }

        public String getClientId() {
            return this.client.getId();
        }
        
        /**
         * A null key fails, and so does any key whose length is not 32. For example, a
         * 31-character key returns false.
         */
        public boolean isValidKey() {
            return clientKey != null && clientKey.length() == KEY_LEN;
        }
        
        public boolean isDefinedClient() throws SSOException{
            return client != null;
        }

        public boolean isLocked() {
            return client.isLocked();
        }
        
        /**
         * Returns the first failing check: 2 for a bad key, 3 for no matching client, 7 for a
         * locked client, and 0 when all pass. The order matters because an invalid key leaves
         * client null, and isLocked would then throw. For example, a 32-character key with no
         * matching row returns 3.
         */
        public int validateClient() throws SSOException {
            if (!isValidKey()) {
                return 2;
            } else if (!isDefinedClient()) {
                return 3;
            } else if (isLocked()) {
                return 7;
            }

            return 0;
        }
   
        /**
         * Any code other than 2, 3 or 7, including 0, just logs and returns. A caller can
         * therefore pass the result of validateClient here unchanged.
         */
        public void throwException(int rsnId) throws SSOException {
            logger.info("STARTED");

            //CLIENT_KEY_IS_INVALID = 2;
            if (rsnId == 2) {
                logger.error("Client key isn't valid");
                throw new SSOClientNotAuthorizedException("Client key isn't valid");
            }
            //CLIENT_NOT_DEFINED = 3;
            if (rsnId == 3) {
                logger.error("Client not defined");
                throw new SSOClientNotAuthorizedException("Client not defined");
            }
            //CLIENT_LOCKED = 7;
            if (rsnId == 7) {
                logger.error("Client was locked");
                throw new SSOClientNotAuthorizedException("Client was locked");
            }
            logger.info("END");
        }

        /**
         * Returns null without touching the DAO when the key fails isValidKey. A DAO failure is
         * logged and rethrown wrapped in SSOException.
         */
        private Client findClient() throws SSOException {
            logger.info("STARTED");
            if (isValidKey()) {
                try {
                    // The lookup is qualified by keyType as well as the key string.
                    return getDAOObject().getByKey(Client.class, clientKey, keyType);
                } catch (DAOException ex) {
                    logger.error("Can not retrieve client", ex);
                    throw new SSOException("Can not retrieve client", ex);
                }
            }
            logger.info("END");
            return null;
        }
        
        
        @Override
        protected IClientDAO getDAOObject() {
        return (IClientDAO) super.getDAOObject();
    }
}
