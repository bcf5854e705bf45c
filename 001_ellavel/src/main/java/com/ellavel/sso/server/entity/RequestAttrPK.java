/*
 * Composite key pairing a request id with an attribute name. Equality and hashing use both fields,
 * so two keys match only when both strings are equal.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class RequestAttrPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private String requestId;
	private String attrName;

	public RequestAttrPK() {
	}

	public RequestAttrPK(String requestId, String attrName) {
		this.requestId = requestId;
		this.attrName = attrName;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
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
		// NullPointerException, so a key built with the no-arg constructor needs both setters
		// called first.
		int code = requestId.hashCode() ^ attrName.hashCode();
		return code;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof RequestAttrPK)) {
			return false;
		}
		RequestAttrPK otherPK = (RequestAttrPK) other;
		// The other key's fields are the call targets, so a null field there throws, while a null
		// field here just gives false.
		boolean areEqual = otherPK.getRequestId().equals(requestId) && otherPK.getAttrName().equals(attrName);
		return areEqual;
	}

}
