/*
 * Data holder for one violation, tying an id to a request id and an invTrialId. It also holds
 * flags for whether the violation is for a device and whether it is resolved, plus a timestamp. It
 * extends BaseEntity and adds no checks.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

public class Violation extends BaseEntity {
	private static final long 	serialVersionUID = 1L;
	private String	id;
	private String requestId;
	private String invTrialId;
	/**
	 * Primitive booleans default to false, so a new Violation is not for a device and unresolved
	 * until set.
	 */
	private boolean forDevice;
	private boolean resolved;
	private Timestamp time;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setInvTrialId(String invTrialId) {
		this.invTrialId = invTrialId;
	}
	public String getInvTrialId() {
		return invTrialId;
	}
	public void setForDevice(boolean forDevice) {
		this.forDevice = forDevice;
	}
	public boolean isForDevice() {
		return forDevice;
	}
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
	public boolean isResolved() {
		return resolved;
	}
	public void setTime(Timestamp time) {
		this.time = time;
	}
	public Timestamp getTime() {
		return time;
	}

}
