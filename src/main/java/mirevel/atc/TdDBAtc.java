/*
 * Database actions, callable by name, that run SQL and move data between query results, message
 * groups and the Etf root fields. Most share one result convention: 0 for success, 2 when no row
 * is affected or found or an insert fails, and 3 when the SQLException error code is -803, which
 * the code logs as a unique-key violation. Other errors give -1 or a thrown exception. Inserts and
 * updates take their columns from the table metadata and their values from the message, with each
 * value escaped by escapeSql. CommitWork and rollBackWork end the work on the default data source
 * or on a named one.
 */
package mirevel.atc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.jdbc.SqlBuilder;
import org.dom4j.Element;

import mirevel.annotations.Optional;
import mirevel.atc.common.TdArgUtils;
import mirevel.atc.common.TdAtcLib;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;

public class TdDBAtc {

	@Named("ExecSql")
	public static int ExecSql(@Named("db") @Optional final String db,
			@Named("SqlCmd") final String sqlcmd) {
		int ret = 0;
		try {
			// A null db runs on the default data source. The update count decides the result: 0
			// rows gives 2, anything else gives 0.
			if (db == null) {
				ret = DB.execUpdate(sqlcmd);
			} else {
				ret = DB.execUpdateForDataSource(db, sqlcmd);
			}
		} catch (SQLException e) {

			int errorCode = e.getErrorCode();
			if (errorCode == -803) {
				Log.error(
						e,
						"SQL[%s]执行失败,违反数据库唯一性约束[主键冲突或唯一索引冲突]!",
						sqlcmd);
				return 3;

			} else {
				return -1;
			}
		}
		if (ret == 0) {
			return 2;
		} else {
			return 0;
		}
	}

	@Named("InsertRecord")
	public static int InsertRecord(@Named("TblNam") String TblNam,
			@Named("GrpNam") @Optional String GrpNam,
			@Named("Ignore") @Optional String Ignore,
			@Named("FldLst") @Optional String FldLst) throws Exception {
		if (TblNam == null) {
			throw new Exception("参数有误");
		}
		int ret = 0;
		String sqlTblRef = TblNam.toUpperCase();
		if (Log.isDebugEnabled()) {
			Log.debug("InsertRecord: 表名[" + sqlTblRef + "]");
		}

		// With no optional argument, the whole insert is left to TdAtcLib.insertTable. Otherwise
		// one INSERT is built for each element named GrpNam under the current message, so GrpNam
		// must be set whenever Ignore or FldLst is.
		if (GrpNam == null && Ignore == null && FldLst == null) {
			ret = TdAtcLib.insertTable(sqlTblRef);
			return ret;
		} else {
			HashMap colsMap = DB.getTableMetaData(sqlTblRef);
			if (colsMap == null || colsMap.size() == 0) {
				throw new SQLException("取表结构失败：" + sqlTblRef);
			}
			String[] refEtfFlds = null;
			if (FldLst != null) {
				// FldLst is a pipe-separated list, such as "AMT|CCY", of columns whose value comes
				// from the Etf root instead of the group element.
				refEtfFlds = FldLst.split("\\|");
			}
			int fldsNum = (refEtfFlds == null) ? 0 : refEtfFlds.length;
			List list = Msg.peek().elements(GrpNam.toUpperCase());
			for (Object r : list) {
				StringBuffer names = new StringBuffer();
				StringBuffer values = new StringBuffer();
				StringBuffer sqlSentence = new StringBuffer();
				Element group = (Element) r;
				// Names and values are appended in the same pass over the metadata map, so they
				// stay paired whatever order it iterates in. For example, columns A and B with
				// group <A>x</A> and no B give INSERT INTO T(A) VALUES('x').
				Iterator it = colsMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String name = (String) entry.getKey();
					String value = group.elementText(name.toUpperCase());
					if (fldsNum > 0) {
						for (int i = 0; i < fldsNum; i++) {
							// 论如果该字段是移动指定字段，则应移动根节点字段
							if (name.equals(refEtfFlds[i].toUpperCase())) {
								value = Etf.getChildValue(name);
								Log.info("value:" + value);
							}
						}
					}
					// A column with no value in the group, or in Etf when it is listed, is left
					// out of the insert.
					if (value == null) {
						continue;
					}
					value = StringEscapeUtils.escapeSql(value);
					if (names.length() > 0) {
						names.append(",");
						names.append(name);
						values.append(",'");
						values.append(value);
						values.append("'");
					} else {
						names.append(name);
						values.append("'");
						values.append(value);
						values.append("'");
					}
				}
				sqlSentence.append("INSERT INTO ");
				sqlSentence.append(sqlTblRef);
				sqlSentence.append("(");
				sqlSentence.append(names);
				sqlSentence.append(") VALUES(");
				sqlSentence.append(values);
				sqlSentence.append(")");
				if (Log.isDebugEnabled()) {
					Log.debug("从Group上取数据, 执行Insert语句: ["
							+ sqlSentence.toString() + "]");
				}
				String sqlCmd = sqlSentence.toString();
				try {
					if (DB.execUpdate(sqlCmd) == 0)
						ret = 0;
				} catch (SQLException e) {

					int errorCode = e.getErrorCode();
					// A duplicate returns 3 at once and skips the remaining group rows. Any other
					// failure is logged and the loop moves on, with the result set to 2, or to 0
					// when Ignore is "1".
					if (errorCode == -803) {
						Log.error(e, "SQL[%s]执行失败,违反数据库唯一性约束[主键冲突或唯一索引冲突]!",
								sqlCmd);
						return 3;
					} else {
						if (Log.isInfoEnabled()) {
							Log.info("插表失败");
						}
						ret = 2;
						if ("1".equals(Ignore)) {
							ret = 0;
						}
					}

				}
			}
			return ret;
		}

	}

	/**
	 * Works like InsertRecord, except that the metadata is read first, so an unreadable table
	 * throws even when all optional arguments are null. Non-duplicate failures are also logged as
	 * errors.
	 */
	public static int InsertRecords(@Named("TblNam") String TblNam,
			@Named("GrpNam") @Optional String GrpNam,
			@Named("Ignore") @Optional String Ignore,
			@Named("FldLst") @Optional String FldLst) throws Exception {
		if (TblNam == null) {
			throw new Exception("参数有误");
		}
		int ret = 0;
		String sqlTblRef = TblNam.toUpperCase();
		if (Log.isDebugEnabled()) {
			Log.debug("InsertRecord: 表名[" + sqlTblRef + "]");
		}
		HashMap<String, Boolean> colsMap = DB.getTableMetaData(sqlTblRef);
		if (colsMap == null || colsMap.size() == 0) {
			throw new SQLException("取表结构失败：" + sqlTblRef);
		}

		if (GrpNam == null && Ignore == null && FldLst == null) {
			ret = TdAtcLib.insertTable(sqlTblRef);
			return ret;
		} else {
			String[] refEtfFlds = null;
			if (FldLst != null) {
				refEtfFlds = FldLst.split("\\|");
			}
			int fldsNum = (refEtfFlds == null) ? 0 : refEtfFlds.length;
			List list = Msg.peek().elements(GrpNam.toUpperCase());
			for (Object r : list) {
				StringBuffer names = new StringBuffer();
				StringBuffer values = new StringBuffer();
				StringBuffer sqlSentence = new StringBuffer();
				Element group = (Element) r;
				Iterator it = colsMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String name = (String) entry.getKey();
					String value = group.elementText(name.toUpperCase());
					if (fldsNum > 0) {
						for (int i = 0; i < fldsNum; i++) {
							// 论如果该字段是移动指定字段，则应移动根节点字段
							if (name.equals(refEtfFlds[i].toUpperCase())) {
								value = Etf.getChildValue(name);
								Log.info("value:" + value);
							}
						}
					}
					if (value == null) {
						continue;
					}
					value = StringEscapeUtils.escapeSql(value);
					if (names.length() > 0) {
						names.append(",");
						names.append(name);
						values.append(",'");
						values.append(value);
						values.append("'");
					} else {
						names.append(name);
						values.append("'");
						values.append(value);
						values.append("'");
					}
				}
				sqlSentence.append("INSERT INTO ");
				sqlSentence.append(sqlTblRef);
				sqlSentence.append("(");
				sqlSentence.append(names);
				sqlSentence.append(") VALUES(");
				sqlSentence.append(values);
				sqlSentence.append(")");
				if (Log.isDebugEnabled()) {
					Log.debug("从Group上取数据, 执行Insert语句: ["
							+ sqlSentence.toString() + "]");
				}
				String sqlCmd = sqlSentence.toString();
				try {
					if (DB.execUpdate(sqlCmd) == 0)
						ret = 0;
				} catch (SQLException e) {

					int errorCode = e.getErrorCode();
					if (errorCode == -803) {
						Log.error(e, "SQL[%s]执行失败,违反数据库唯一性约束[主键冲突或唯一索引冲突]!",
								sqlCmd);
						return 3;
					} else {
						Log.error("插表失败");
						ret = 2;
						if ("1".equals(Ignore)) {
							ret = 0;
						}
					}

				}
			}
			return ret;
		}
	}

	@Named("ReadRecord")
	public static int ReadRecord(@Named("SqlCmd") String sql)
			throws SQLException {
		List retLst = DB.execQuery(sql);
		if (retLst.size() < 1) {
			Log.info("执行[ReadRecord] 未查到数据");
			return 2;
		}
		// Only the first row is copied into Etf; further rows are ignored, and an empty result
		// returns 2.
		Map queryRec = (HashMap) retLst.get(0);
		Etf.insert2Etf(queryRec);
		return 0;
	}

	@Named("UpdateRecord")
	public static int UpdateRecord(@Named("TblNam") String TblNam,
			@Named("CndSts") String CndSts) throws Exception {
		if (TblNam == null || CndSts == null) {
			throw new Exception("215110");
		}
		int ret = 0;
		String sqlTblRef = TdArgUtils.getStringNotNull(TblNam).toUpperCase();

		HashMap colsMap = DB.getTableMetaData(sqlTblRef);
		if (colsMap == null || colsMap.size() == 0) {
			throw new SQLException("取表结构失败：" + sqlTblRef);
		}
		// BEGIN resets SqlBuilder's per-thread state, so clauses from an earlier statement on this
		// thread are not carried into this one.
		SqlBuilder.BEGIN();
		SqlBuilder.UPDATE(sqlTblRef);

		Iterator it = colsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			// Each column with a non-null Etf root value becomes a SET clause, and CndSts is used
			// as given for the WHERE text.
			String value = Etf.getChildValue(name);
			if (value == null)
				continue;
			SqlBuilder.SET(name + "='" + StringEscapeUtils.escapeSql(value)
					+ "'");
		}
		SqlBuilder.WHERE(CndSts);

		String sqlCmd = SqlBuilder.SQL();

		Log.info("UpdateRecord SQL=[%s]", sqlCmd);
		try {
			// Zero updated rows gives 2 and a duplicate gives 3; any other SQLException is
			// rethrown.
			if (DB.execUpdate(sqlCmd) == 0)
				ret = 2;
		} catch (SQLException e) {
			int errorCode = e.getErrorCode();
			if (errorCode == -803) {
				Log.error(e, "SQL[%s]执行失败,违反数据库唯一性约束[主键冲突或唯一索引冲突]!",
						sqlCmd);
				return 3;
			}
			throw e;
		}
		return ret;
	}

	@Named("QueryInGroup")
	public static int QueryInGroup(@Named("SqlCmd") String SqlCmd,
			@Named("RecordName") @Optional String RecordName,
			@Named("RecNum") @Optional String RecNum) throws Exception {
		// The count field defaults to RECNUM, and rows go under ROOT when no record name is given.
		if (StringUtils.isEmpty(RecNum)) {
			RecNum = "RECNUM";
		}
		if (SqlCmd == null) {
			throw new Exception("215110");
		}
		String recName = RecordName;
		if (StringUtils.isEmpty(RecordName)) {
			recName = "ROOT";
		}
		if (Log.isDebugEnabled()) {
			Log.debug("QueryInGroup执行SQL语句: [" + SqlCmd + "]");
		}
		List queryRs = DB.execQuery(SqlCmd);
		if (queryRs == null || queryRs.size() == 0) {
			// The count field is still written, as 0, before 2 is returned for an empty or null
			// result.
			Etf.setChildValue(RecNum, "0");
			return 2;
		}
		// 记录数不为0
		Etf.insert2Etf(recName, queryRs);
		// The rows are stored under recName and the count field holds their number, such as "3"
		// for three rows.
		Etf.setChildValue(RecNum, String.valueOf(queryRs.size()));
		return 0;
	}
	
	@Named("CommitWork")
	public static int CommitWork(@Named("db") @Optional final String db)
			throws SQLException {
		// A null db commits on the default data source, and rollBackWork treats its db argument
		// the same way.
		if (db == null) {
			DB.commit();
		} else {
			DB.commit(db);
		}
		return 0;
	}

	@Named("RollBackWork")
	public static int rollBackWork(@Named("db") @Optional final String db)
			throws SQLException {
		if (db == null) {
			DB.rollback();
		} else {
			DB.rollback(db);
		}
		return 0;
	}
}
