package com.ellavel.common.dao;

/**
 * Marker of the DAO interfaces that the DAO manager resolves to a dialect's implementation.
 */
public interface DAOObject {
}
