package com.ellavel.sso.server.entity;

/**
 * A client type, whose id also names its session killer in the factory settings.
 */
public class ClientType
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String id;
}
