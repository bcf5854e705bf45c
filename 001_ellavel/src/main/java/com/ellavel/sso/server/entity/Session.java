/*
 * Plain data holder for one session: its owner, whether it is external, its login, last-access,
 * planned and actual expiry times, the kill user, reason id and notes, and a list of SessionAttr
 * entries. It extends BaseEntity and only stores what its setters are given; no method checks or
 * derives a value, and no order between the timestamps is enforced.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;
import java.util.List;

public class Session extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String	id;
	private String  userName;
	private boolean external;
	private Timestamp loginTime;
	private Timestamp lastAccessTime;
	private Timestamp plannedExpiryTime;
	private Timestamp actualExpiryTime;
	private String  killUserName;
	/**
	 * Integer rather than int, so an unset reason stays null instead of reading as 0.
	 */
	private Integer killReasonId;
	private String  killNotes;
	/**
	 * The setter stores and the getter returns this same List reference, so a caller that changes
	 * the returned list changes this session's attributes too.
	 */
	private List<SessionAttr> deviceAttrs;

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setExternal(boolean external) {
		this.external = external;
	}
	public boolean isExternal() {
		return external;
	}
	public void setLoginTime(Timestamp loginTime) {
		this.loginTime = loginTime;
	}
	public Timestamp getLoginTime() {
		return loginTime;
	}
	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}
	public void setActualExpiryTime(Timestamp actualExpiryTime) {
		this.actualExpiryTime = actualExpiryTime;
	}
	public Timestamp getActualExpiryTime() {
		return actualExpiryTime;
	}
	public void setKillUserName(String killUserName) {
		this.killUserName = killUserName;
	}
	public String getKillUserName() {
		return killUserName;
	}
	public void setKillNotes(String killNotes) {
		this.killNotes = killNotes;
	}
	public String getKillNotes() {
		return killNotes;
	}
	public void setKillReasonId(Integer killReasonId) {
		this.killReasonId = killReasonId;
	}
	public Integer getKillReasonId() {
		return killReasonId;
	}
	public void setPlannedExpiryTime(Timestamp plannedExpiryTime) {
		this.plannedExpiryTime = plannedExpiryTime;
	}
	public Timestamp getPlannedExpiryTime() {
		return plannedExpiryTime;
	}
	public void setDeviceAttrs(List<SessionAttr> attrs) {
		this.deviceAttrs = attrs;
	}
	public List<SessionAttr> getDeviceAttrs() {
		return deviceAttrs;
	}
}
