/*
 * Empty Serializable base extended by the entity classes; key classes implement Serializable
 * directly.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class BaseEntity
    implements Serializable
{}
