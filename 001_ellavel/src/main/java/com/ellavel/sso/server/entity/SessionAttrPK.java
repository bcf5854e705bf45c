/*
 * Composite key pairing a session id with an attribute name. Equality and hashing use both fields,
 * so two keys match only when both strings are equal.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class SessionAttrPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String attrName;

	public SessionAttrPK() {
	}

	public SessionAttrPK(String sessionId, String attrName) {
		this.sessionId = sessionId;
		this.attrName = attrName;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrName() {
		return attrName;
	}

	@Override
	public int hashCode() {
		// XOR of the two string hashes. Both fields must be non-null or this throws
		// NullPointerException, so a key from the no-arg constructor needs both setters called
		// first.
		int code = sessionId.hashCode() ^ attrName.hashCode();
		return code;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof SessionAttrPK)) {
			return false;
		}
		SessionAttrPK otherPK = (SessionAttrPK) other;
		// The other key's fields are the call targets, so a null field there throws, while a null
		// field here just gives false.
		boolean areEqual = otherPK.getSessionId().equals(sessionId) && otherPK.getAttrName().equals(attrName);
		return areEqual;
	}

}
