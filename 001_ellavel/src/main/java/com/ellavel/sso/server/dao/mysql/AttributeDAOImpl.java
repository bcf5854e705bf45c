/*
 * Reads attribute definitions from SSO_ATTRIBUTES under the alias ATTR and maps each row into
 * whichever Attribute subtype the caller passes. Each method builds its SQL in a StringBuilder,
 * gets the column list from entityManager.appendEntitySelect, and binds parameters by position.
 * Each method wraps any SQLException with getWrappedException and passes its result set and
 * statement to cleanDbResources in finally, so that call runs on success, on a null return and on
 * error. getMethodAttrs also reads the calling method's id from SSOCoreContext.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.dao.IAttributeDAO;
import com.ellavel.sso.server.entity.Attribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO implementation for (attributes and method attributes) entities
 */
public class AttributeDAOImpl extends DAODbObject implements IAttributeDAO {

	/**
	 * Looks up one attribute by ATTR_NAME and returns null when no row matches; if several rows
	 * matched, only the first one read would be mapped.
	 */
	@Override
	public <T extends Attribute> Attribute getByPK(Class<T> dtoType, String attrName) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_ATTRIBUTES ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, attrName);

			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, Attribute.class, "ATTR", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends Attribute> List<T> getAll(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_ATTRIBUTES ATTR");

			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			// There is no WHERE clause, so every row in the table is handed to fillDTOsList.
			return entityManager.fillDTOsList(dtoType, Attribute.class, "ATTR", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns the attributes linked to the calling method through SSO_ATTR_METHODS, each carrying
	 * that link's required flag. The join leaves out attributes with no link row for this method,
	 * and a method with no links gives an empty list.
	 */
	@Override
	public <T extends Attribute> List<T> getMethodAttrs(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
			// The extra column gets its own alias so that the loop below can read it by the label
			// MTD_ATTR_IS_REQUIRED next to the entity columns.
			sBuilder.append(", MTD_ATTR.IS_REQUIRED MTD_ATTR_IS_REQUIRED FROM");
			sBuilder.append(" SSO_ATTRIBUTES ATTR");
			sBuilder.append(" , SSO_ATTR_METHODS MTD_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" MTD_ATTR.MTD_ID = ?");
			sBuilder.append(" AND MTD_ATTR.ATTR_NAME = ATTR.ATTR_NAME");

			ps = connection.prepareStatement(sBuilder.toString());
			// The method id is not a parameter of this method; it comes from the current
			// SSOCoreContext, which must already hold it when this runs.
			ps.setInt(1, SSOCoreContext.get().getCallingMethodId());
			rs = ps.executeQuery();
			List<T> attributes = new ArrayList<>();
			while (rs.next()) {
				Attribute attr = entityManager.fillDTO(dtoType, Attribute.class, "ATTR", rs);
				// Set after fillDTO, so the per-method flag replaces whatever required value the
				// mapped DTO held.
				attr.setRequired(rs.getBoolean("MTD_ATTR_IS_REQUIRED"));
				attributes.add((T) attr);
			}
			return attributes;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
