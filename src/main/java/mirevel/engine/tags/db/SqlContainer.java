/*
 * Keeps Sql definitions by name in insertion order. Re-adding a name replaces the Sql but keeps
 * its original position.
 */
package mirevel.engine.tags.db;

import com.google.common.collect.Maps;

import java.util.Map;

public class SqlContainer {
	protected  Map<String, Sql> sqls = Maps.newLinkedHashMap();

	public  Map<String, Sql> getSqls() {
		return sqls;
	}

	public void addSql(Sql sql) {
		sqls.put(sql.getName(), sql);
	}

	public Sql getSql(String name) {
		return sqls.get(name);
	}
}
