package org.zalmenex.tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.tool.hbm2ddl.RivuColumnMetadata;
import org.hibernate.tool.hbm2ddl.RivuTableMetaData;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.resource.TabelSql;
import org.zalmenex.web.model.DatabaseTask;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;

/**
 * Database access for table tasks: the "jdbc" plug-in of a connection profile (its class is the
 * JDBC driver), connection tests, the tables and columns of a database, and the SELECT that a
 * table crawl runs.
 * <p>
 * The SELECT reads the task's columns from its table, or from its SQL (tabletype "2") as a
 * derived table. A task with a modification-time column (modits) reads the rows changed after a
 * date parameter. Any other task pages in the database when the plug-in has the parameter num:
 * num=limit gives "LIMIT ?, ?", every other value the standard
 * "OFFSET ? ROWS FETCH NEXT ? ROWS ONLY"; the start row is left out while startindex is 0.
 * The incremental condition is never combined with paging, because the crawl binds the paging
 * values before the date while the condition comes first in the SQL.
 */
public class DatabaseMetaDataHandler {

	/**
	 * The "jdbc" plug-in whose id or name (case ignored) is driverclazz, or null.
	 */
	public static ExtensionPoints getPlugin(String driverclazz) {
		for (ExtensionPoints point : RivuDataContext
				.getExtensionPointListByType(RivuDataContext.PLUGIN_TYPE_JDBC)) {
			// && binds tighter than ||, so either the id or the name may match. A null driverclazz
			// matches nothing.
			if (point.getId() != null && point.getId().equalsIgnoreCase(driverclazz)
					|| point.getName() != null && point.getName().equalsIgnoreCase(driverclazz)) {
				return point;
			}
		}
		return null;
	}

	/**
	 * Builds the crawl SELECT of a table task; properties are the parameters of its jdbc plug-in.
	 */
	public static TabelSql getSQL(Properties properties, TableTask task) {
		StringBuilder columns = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		TableProperties moditp = null;
		if (task.getTableproperty() != null) {
			for (TableProperties tp : task.getTableproperty()) {
				// A property without a field name is left out of the columns, keys and incremental
				// column.
				if (tp.getFieldname() == null) {
					continue;
				}
				columns.append(columns.length() > 0 ? ", " : "").append(tp.getFieldname());
				if (tp.getPk()) {
					keys.append(keys.length() > 0 ? ", " : "").append(tp.getFieldname());
				}
				// Only the first modification-time column is used.
				if (moditp == null && tp.getModits()) {
					moditp = tp;
				}
			}
		}
		StringBuilder sql = new StringBuilder("SELECT ")
				.append(columns.length() > 0 ? columns.toString() : "*").append(" FROM ");
		// Tabletype "2" without SQL falls back to the table name.
		if ("2".equals(task.getTabletype()) && task.getDatasql() != null) {
			// The derived table gets an alias, which many databases require.
			sql.append("(").append(task.getDatasql()).append(") T");
		} else {
			sql.append(task.getTablename());
		}
		if (moditp != null) {
			// The column name goes into the SQL text and the date is bound, e.g. "SELECT id, mtime
			// FROM news WHERE mtime > ?".
			sql.append(" WHERE ").append(moditp.getFieldname()).append(" > ?");
			// Returns before paging, so the date is the only parameter.
			return new TabelSql(sql.toString(), false, task.getUpdatetime(), moditp);
		}
		String num = properties != null ? properties.getProperty("num") : null;
		// Without num the whole result is read by one query, with no ORDER BY.
		if (num == null) {
			return new TabelSql(sql.toString(), false, null, null);
		}
		// Pages are ordered by the key columns; a task without keys pages with no ORDER BY.
		if (keys.length() > 0) {
			sql.append(" ORDER BY ").append(keys);
		}
		if ("limit".equalsIgnoreCase(num.trim())) {
			// Start row first, then page size: startindex 100 with pages of 50 binds 100, 50.
			sql.append(task.getStartindex() > 0 ? " LIMIT ?, ?" : " LIMIT ?");
		} else {
			// Without a start row only the page size is bound.
			sql.append(task.getStartindex() > 0 ? " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY"
					: " FETCH FIRST ? ROWS ONLY");
		}
		return new TabelSql(sql.toString(), true, null, null);
	}

	/**
	 * The columns of the result of an SQL query, as a table named after the task.
	 */
	public static RivuTableMetaData getSQL(String taskname, DatabaseTask database, String sql)
			throws Exception {
		Connection conn = getConnection(database);
		try {
			PreparedStatement statement = conn.prepareStatement(sql);
			try {
				// Only the column metadata is needed, so at most one row is fetched.
				statement.setMaxRows(1);
				ResultSet rs = statement.executeQuery();
				try {
					// A query result has no catalog or schema.
					RivuTableMetaData table = new RivuTableMetaData(null, null, taskname);
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// The label gives aliases, e.g. "SELECT a AS title" yields title.
						table.getColumnMetadatas().add(new RivuColumnMetadata(
								meta.getColumnLabel(i), meta.getColumnTypeName(i),
								meta.getColumnType(i)));
					}
					return table;
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			conn.close();
		}
	}

	/**
	 * Runs the crawl statement, whose parameters the caller has bound.
	 */
	public static ResultSet getTableData(Connection conn, PreparedStatement statement,
			Properties properties, TableTask task) throws SQLException {
		return statement.executeQuery();
	}

	/**
	 * Opens and closes a connection with the profile; throws with the reason when that fails.
	 */
	public static boolean testConnection(DatabaseTask database) throws Exception {
		// Any failure surfaces as the exception of getConnection, with its reason.
		getConnection(database).close();
		return true;
	}

	/**
	 * The columns of a table, or null when the database cannot be reached or has no such table.
	 */
	public static RivuTableMetaData getTable(DatabaseTask database, String table)
			throws SQLException {
		Connection conn = connectOrNull(database);
		if (conn == null) {
			return null;
		}
		try {
			RivuTableMetaData tableMetaData = null;
			// The table name is matched as a pattern across all catalogs and schemas. The first
			// row gives the catalog and schema.
			ResultSet rs = conn.getMetaData().getColumns(null, null, table, "%");
			try {
				while (rs.next()) {
					if (tableMetaData == null) {
						tableMetaData = new RivuTableMetaData(rs.getString("TABLE_CAT"),
								rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"));
					}
					tableMetaData.getColumnMetadatas().add(new RivuColumnMetadata(
							rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
							rs.getInt("DATA_TYPE")));
				}
			} finally {
				rs.close();
			}
			// Null when no column was found.
			return tableMetaData;
		} finally {
			conn.close();
		}
	}

	/**
	 * The tables and views of the database, without columns, or null when it cannot be reached.
	 */
	public static List<RivuTableMetaData> getTables(DatabaseTask database) throws SQLException {
		Connection conn = connectOrNull(database);
		if (conn == null) {
			return null;
		}
		try {
			List<RivuTableMetaData> tables = new ArrayList<RivuTableMetaData>();
			DatabaseMetaData meta = conn.getMetaData();
			// "%" matches every name; only tables and views are listed.
			ResultSet rs = meta.getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
			try {
				while (rs.next()) {
					tables.add(new RivuTableMetaData(rs.getString("TABLE_CAT"),
							rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
				}
			} finally {
				rs.close();
			}
			return tables;
		} finally {
			conn.close();
		}
	}

	/**
	 * A connection with the profile, or null (the reason printed) when none can be made.
	 */
	private static Connection connectOrNull(DatabaseTask database) {
		try {
			return getConnection(database);
		} catch (Exception ex) {
			// The reason is only printed; callers just see null.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads the driver class of the profile's jdbc plug-in and connects with the profile's url,
	 * account and password.
	 */
	private static Connection getConnection(DatabaseTask database) throws Exception {
		ExtensionPoints plugin = getPlugin(database.getDriverclazz());
		if (plugin == null) {
			throw new Exception("JDBC driver plugin not found: " + database.getDriverclazz());
		}
		try {
			// Loading the driver class lets it register with DriverManager, on every call.
			Class.forName(plugin.getClazz());
		} catch (ClassNotFoundException ex) {
			throw new Exception("JDBC driver class not found: " + plugin.getClazz());
		}
		try {
			return DriverManager.getConnection(database.getDatabaseurl(),
					database.getAccount(), database.getPassword());
		} catch (SQLException ex) {
			// The message names the url and the driver's reason.
			throw new Exception("Cannot connect to " + database.getDatabaseurl() + ": "
					+ ex.getMessage());
		}
	}
}
