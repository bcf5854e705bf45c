/*
 * Base for the processors that keeps an arbitrary parameter object next to the DAO interface
 * passed to the business base.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.sso.server.bo.SSOBaseBO;

public class SSOProcessor extends SSOBaseBO{
	
	private final Object params;
	
	protected <T extends DAOObject> SSOProcessor(Class<T> daoObjectInterface, Object params) {
		super(daoObjectInterface);
		this.params = params;
	}
	
	public Object getParams(){
		return params;
	}
	
}
