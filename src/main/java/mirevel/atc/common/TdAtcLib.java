package mirevel.atc.common;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.ibatis.jdbc.SqlBuilder;

import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;

public class TdAtcLib {
	/** Appends name='value' to an UPDATE's SET list when value is not null. */
	public static StringBuffer judgeStrcat(StringBuffer sql, String name, String value, boolean comma) {
		if (value == null) {
			return sql;
		}
		if (comma && !sql.toString().endsWith(" SET ")) {
			sql.append(",");
		}
		return sql.append(name).append("='").append(StringEscapeUtils.escapeSql(value)).append("'");
	}

	/** Inserts a row of the table's columns from the ETF: 0 once inserted, -1 when a NOT NULL column has no value, 3 on a duplicate key. */
	public static int insertTable(String sqlTblRef) throws SQLException {
		HashMap<String, Boolean> colsMap = DB.getTableMetaData(sqlTblRef);
		SqlBuilder.BEGIN();
		SqlBuilder.INSERT_INTO(sqlTblRef);

		Iterator it = colsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			String value = Etf.getChildValue(name);
			if (value == null) {
				if (colsMap.get(name)) {
					Log.error("表[%s]中非空字段[%s]在当前ETF树中没有对应的值.[%s]",
							sqlTblRef, name, Etf.dumpETF());
					return -1;
				}
				continue;
			}
			SqlBuilder.VALUES(name,
					"'" + StringEscapeUtils.escapeSql(value) + "'");
		}
		String sqlCmd = SqlBuilder.SQL();
		try {
			DB.execUpdate(sqlCmd);
			return 0;
		} catch (SQLException e) {
			int errorCode = e.getErrorCode();
			if (errorCode == -803) {
				Log.error(e, "SQL[%s]执行失败,违反数据库唯一性约束[主键冲突或唯一索引冲突]!",
						sqlCmd);
				return 3;
			} else {
				throw e;
			}
		}
	}
}
