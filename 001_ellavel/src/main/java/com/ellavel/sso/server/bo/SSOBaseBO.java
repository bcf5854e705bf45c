/*
 * Base class for the SSO business objects. It hands a DAO interface to BaseBO and exposes per-call
 * values: calling time, calling method id, encryption context, configuration and the attributes
 * processor. Each getter reads SSOCoreContext.get() whenever it is called, so values come from the
 * context current at that moment rather than from creation time.
 */
package com.ellavel.sso.server.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.processor.AttributesProcessor;

import java.sql.Timestamp;

public class SSOBaseBO extends BaseBO {

	protected <T extends DAOObject> SSOBaseBO(Class<T> daoObjectInterface) {
		super(daoObjectInterface);
	}

	protected Timestamp getCallingTime() {
		return SSOCoreContext.get().getCallingTime();
	}

	protected int getCallingMethodId() {
		return SSOCoreContext.get().getCallingMethodId();
	}

	protected SSODataEncryptionContext getDataEncryptionContext() {
		return SSOCoreContext.get().getDataEncryptionContext();
	}

	protected ISSOConfiguration getConfig() {
		return SSOCoreContext.get().getConfig();
	}

	protected AttributesProcessor getAttrsPrc() {
		return SSOCoreContext.get().getAttrsPrc();
	}

}
