/*
 * Creates one DBUtil per data-source name on first request and reuses it afterwards; close closes
 * all of them, and each close commits.
 */
package mirevel.db;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import mirevel.context.Context;
import mirevel.log.ILog;

/** The DBUtils of one transaction for the named data sources. */
public class SqlRunnerFactory {
	private final Map<String, DBUtil> runners = new LinkedHashMap<String, DBUtil>();

	public DBUtil get(String name) {
		DBUtil db = runners.get(name);
		if (db == null) {
			// The DataSource is looked up in the prototype under the plain name, where AppEngine
			// stores each name listed in datasources.
			DataSource ds = (DataSource) Context.getPrototype().getInstance(name);
			db = new DBUtil(ds, Context.getInstance(ILog.class));
			runners.put(name, db);
		}
		return db;
	}

	public void close() throws SQLException {
		for (DBUtil db : runners.values()) {
			db.close();
		}
	}
}
