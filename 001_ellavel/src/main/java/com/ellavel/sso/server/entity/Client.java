/*
 * Plain bean for one client application: id, key, stored password, description, type, lock flag
 * and creation time, each with a getter and setter that do no checks.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

/**
 * A client application: its key, hashed password, description, type and lock state.
 */
public class Client
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String id;
    /**
     * Clients made by createClient get a 32-character key here, as SSOServerImplTest checks.
     */
    private String key;
    /**
     * Holds a hash; SSOCoreUtils.hashPassword salts it with the client key, so any check must hash
     * with the same key.
     */
    private String password;
    private String desc;
    private String typeId;
    private boolean locked;
    private Timestamp creationTime;
    
    public void setId( String id )
    {
        this.id = id;
    }
    public String getId()
    {
        return id;
    }
    public void setKey( String key )
    {
        this.key = key;
    }
    public String getKey()
    {
        return key;
    }
    public void setPassword( String password )
    {
        this.password = password;
    }
    public String getPassword()
    {
        return password;
    }
    public void setDesc( String desc )
    {
        this.desc = desc;
    }
    public String getDesc()
    {
        return desc;
    }
    public void setTypeId( String typeId )
    {
        this.typeId = typeId;
    }
    public String getTypeId()
    {
        return typeId;
    }
    public void setLocked( boolean locked )
    {
        this.locked = locked;
    }
    public boolean isLocked()
    {
        return locked;
    }
    public void setCreationTime( Timestamp creationTime )
    {
        this.creationTime = creationTime;
    }
    public Timestamp getCreationTime()
    {
        return creationTime;
    }
}
