package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * A named attribute value.
 */
public interface ISSOAttributeDTO
    extends Serializable
{
    String getName();

    String getValue();
}
