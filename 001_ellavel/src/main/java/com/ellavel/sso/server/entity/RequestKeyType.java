/*
 * Lists three request key kinds: REQ_ID, REQ_TKN and ACS_TKN.
 */
package com.ellavel.sso.server.entity;

public enum RequestKeyType {
	REQ_ID, REQ_TKN, ACS_TKN;
}
