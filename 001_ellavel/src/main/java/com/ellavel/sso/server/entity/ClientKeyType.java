/*
 * Two-constant enum; the trailing comma after CLNT_KEY is legal and adds no constant.
 */
package com.ellavel.sso.server.entity;

public enum ClientKeyType
{
    CLNT_ID, CLNT_KEY,
}
