/*
 * Holds a validator's parameters as an untyped object and hands the DAO interface to the base
 * class; subclasses narrow getParams with a cast.
 */
package com.ellavel.sso.server.processor.validator;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.sso.server.bo.SSOBaseBO;

public class SSOValidator extends SSOBaseBO {

	private final Object params;

	protected <T extends DAOObject> SSOValidator(Class<T> daoObjectInterface,
			Object params) {
		super(daoObjectInterface);
		this.params = params;
	}

	public Object getParams() {
		return params;
	}
	
}
