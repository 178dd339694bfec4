/*
 * Gives callers one JDBC connection, shared by every statement so that they form one unit of work.
 * Updates and queries log their SQL at INFO. Queries return their rows as lists of maps from
 * column to string. commit, rollback and close do nothing until a statement has opened the
 * connection.
 */
package mirevel.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

import mirevel.log.ILog;

/** One connection of a DataSource, opened on first use with autocommit off. */
public class DBUtil {
	private final DataSource ds;
	private final ILog log;
	private Connection conn;

	public DBUtil(DataSource ds, ILog log) {
		this.ds = ds;
		this.log = log;
	}

	private Connection conn() throws SQLException {
		if (conn == null) {
			conn = ds.getConnection();
			conn.setAutoCommit(false);
		}
		return conn;
	}

	private void trace(String sql) {
		if (log.isEnabled(Level.INFO)) {
			log.log(Level.INFO, "SQL: " + sql, null);
		}
	}

	public int execUpdate(String sql) throws SQLException {
		trace(sql);
		try (Statement st = conn().createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	public List<HashMap<String, String>> execQuery(String sql) throws SQLException {
		trace(sql);
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try (Statement st = conn().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Keys are upper-cased column labels, so a column aliased "id" is read as
					// "ID"; when two columns share a label, the later one's value is kept.
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public TdResultSet execQuerySQL(String sql) throws SQLException {
		return new TdResultSet(execQuery(sql));
	}

	/** Column name to true when the column is NOT NULL. */
	public HashMap<String, Boolean> getTableMetaData(String table) throws SQLException {
		HashMap<String, Boolean> cols = new LinkedHashMap<String, Boolean>();
		// The table name is passed as given, with no catalog or schema filter, so it must match
		// the case in which the database stores it.
		try (ResultSet rs = conn().getMetaData().getColumns(null, null, table, null)) {
			while (rs.next()) {
				// Example: a column whose NULLABLE is columnNoNulls maps to true; columnNullable
				// and columnNullableUnknown both map to false.
				cols.put(rs.getString("COLUMN_NAME"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
			}
		}
		return cols;
	}

	public void commit() throws SQLException {
		if (conn != null) {
			conn.commit();
		}
	}

	public void rollback() throws SQLException {
		if (conn != null) {
			conn.rollback();
		}
	}

	public void close() throws SQLException {
		if (conn == null) {
			return;
		}
		// close commits first, so work that was not rolled back is kept. The field is cleared even
		// if commit fails, and a later statement then opens a new connection.
		try {
			conn.commit();
		} finally {
			conn.close();
			conn = null;
		}
	}
}
