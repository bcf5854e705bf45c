/*
 * Immutable name and value pair, as used in session and login attribute arrays. Nulls are stored
 * as given.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;

/**
 * A name and value pair.
 */
public class SSOAttributeDTO implements ISSOAttributeDTO
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public SSOAttributeDTO(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

}
