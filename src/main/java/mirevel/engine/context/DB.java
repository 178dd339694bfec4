/*
 * Gives static access to database work inside a transaction. The unnamed methods use the DBUtil
 * found through Context, and the named ones go through the SqlRunnerFactory in Context to a DBUtil
 * per name. Neither object is created here, so each must be seeded or present in the prototype
 * before use.
 */
package mirevel.engine.context;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.db.SqlRunnerFactory;
import mirevel.db.TdResultSet;

/** The database of the current transaction. */
public class DB {
	private static DBUtil db() {
		// Looked up on every call, so a DBUtil seeded for the current thread takes precedence over
		// one in the prototype.
		return Context.getInstance(DBUtil.class);
	}

	private static DBUtil db(String name) {
		return Context.getInstance(SqlRunnerFactory.class).get(name);
	}

	public static int execUpdate(String sql) throws SQLException {
		return db().execUpdate(sql);
	}

	public static List<HashMap<String, String>> execQuery(String sql) throws SQLException {
		return db().execQuery(sql);
	}

	public static TdResultSet execQuerySQL(String sql) throws SQLException {
		return db().execQuerySQL(sql);
	}

	public static Iterator<HashMap<String, String>> execQueryIterator(String sql) throws SQLException {
		// All rows are read into memory first, so the iterator walks a list rather than an open
		// cursor.
		return execQuery(sql).iterator();
	}

	public static HashMap<String, Boolean> getTableMetaData(String table) throws SQLException {
		return db().getTableMetaData(table);
	}

	public static void commit() throws SQLException {
		db().commit();
	}

	public static void rollback() throws SQLException {
		db().rollback();
	}

	/**
	 * As with DBUtil.close, pending work is committed before the connection closes.
	 */
	public static void close() throws SQLException {
		db().close();
	}

	public static int execUpdateForDataSource(String name, String sql) throws SQLException {
		return db(name).execUpdate(sql);
	}

	public static void commit(String name) throws SQLException {
		db(name).commit();
	}

	public static void rollback(String name) throws SQLException {
		db(name).rollback();
	}
}
