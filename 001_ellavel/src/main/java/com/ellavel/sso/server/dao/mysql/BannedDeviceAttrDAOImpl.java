/*
 * Stores and checks banned device attributes in SSO_BANNED_DEVICE_ATTRS, where a row is picked out
 * by VLT_ID together with ATTR_NAME. add writes a name, value and violation id, and update later
 * fills the three RSLV_ columns for one such pair. isBannedDeviceAttribute counts a row as still
 * in force only while its RSLV_TIME is null. Each method gets its connection from getConnection,
 * wraps SQLException through getWrappedException and passes its statement to cleanDbResources in
 * finally.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IBannedDeviceAttrDAO;
import com.ellavel.sso.server.entity.BannedDeviceAttr;
import com.ellavel.sso.server.entity.BannedDeviceAttrPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO implementation for (banned device attribute) entity
 */
public class BannedDeviceAttrDAOImpl extends DAODbObject implements IBannedDeviceAttrDAO {

	/**
	 * Only ATTR_NAME, ATTR_VALUE and VLT_ID are listed, so the table decides what the resolve
	 * columns hold on insert. The statement comes from prepareCall but its text is a plain INSERT
	 * with three positional values.
	 */
	@Override
	public void add(BannedDeviceAttr bannedDeviceAttr) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_BANNED_DEVICE_ATTRS");
			sBuilder.append(" (ATTR_NAME, ATTR_VALUE, VLT_ID)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, bannedDeviceAttr.getAttrName());
			cs.setString(2, bannedDeviceAttr.getAttrValue());
			cs.setString(3, bannedDeviceAttr.getViolationId());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Records how one banned attribute was resolved. The row count from executeUpdate is
	 * discarded, so a violation id and name pair that matches no row returns normally with nothing
	 * changed.
	 */
	@Override
	public void update(BannedDeviceAttr bannedDeviceAttr) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_BANNED_DEVICE_ATTRS");
			sBuilder.append(" SET");
			sBuilder.append(" RSLV_TIME = ? ");
			sBuilder.append(" ,RSLV_USER_NAME = ? ");
			sBuilder.append(" ,RSLV_NOTES = ? ");
			sBuilder.append(" WHERE");
			sBuilder.append(" VLT_ID = ?");
			sBuilder.append(" AND ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setTimestamp(1, bannedDeviceAttr.getResolveTime());
			ps.setString(2, bannedDeviceAttr.getResolveUserName());
			ps.setString(3, bannedDeviceAttr.getResolveNotes());
			// The binding order must follow the SQL text: first the three SET values, then VLT_ID,
			// then ATTR_NAME.
			ps.setString(4, bannedDeviceAttr.getViolationId());
			ps.setString(5, bannedDeviceAttr.getAttrName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Loads one row by the composite key of violation id and attribute name and returns null when
	 * no such row exists.
	 */
	@Override
	public <T extends BannedDeviceAttr> BannedDeviceAttr getByPK(Class<T> dtoType, BannedDeviceAttrPK bannedDeviceAttrPK) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BannedDeviceAttr.class, "BND_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" BND_ATTR.VLT_ID = ?");
			sBuilder.append(" AND BND_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, bannedDeviceAttrPK.getViolationId());
			ps.setString(2, bannedDeviceAttrPK.getAttrName());

			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, BannedDeviceAttr.class, "BND_ATTR", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Reports whether this exact name and value pair is banned right now. It returns true as soon
	 * as one unresolved row exists, however many there are. It returns false when no row matches
	 * or every matching row has a resolve time. For example, a value listed under two violations,
	 * one of them resolved, still counts as banned.
	 */
	@Override
	public boolean isBannedDeviceAttribute(String attrName, String attrValue) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// Only VLT_ID is selected because the answer depends on whether a row exists, not on
			// its contents.
			sBuilder.append(" VLT_ID");
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" BND_ATTR.ATTR_NAME = ?");
			sBuilder.append(" AND BND_ATTR.ATTR_VALUE = ?");
			sBuilder.append(" AND BND_ATTR.RSLV_TIME IS NULL");// unresolved

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, attrName);
			ps.setString(2, attrValue);

			rs = ps.executeQuery();
			if (!rs.next())
				return false;
			return true;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
