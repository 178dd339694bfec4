/*
 * Hands out per-key sequence numbers stored in database rows and writes them into the Etf context.
 * GetSeqNo locks the key's row with a no-op update, reads the current value and writes back the
 * incremented value, zero-padded to the requested width. It commits in a finally block, so the
 * lock is released even when an exception escapes. The caller receives the value read before the
 * increment. GetLogNo copies a log number from the given info object into the LOGNO field.
 */
package mirevel.atc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import mirevel.annotations.Optional;
import mirevel.atc.db.TdLogNoInfo;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;

public class TdSequence {

	@Named("GetLogNo")
	public static int GetLogNo(TdLogNoInfo info) throws SQLException {
		String LogNo = info.getLogNo();
		Etf.setChildValue("LOGNO", LogNo);

		// A null log number yields -1 and any other value 0; LOGNO is set either way, possibly to
		// null.
		if (LogNo == null) {
			return -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * 
	 * 为某些表生成一个流水号，同时限制其最大位数。 
	 * 当流水号达到指定最大长度限制时，可选自动清零，否则抛出异常。 
	 * <br/>注意:在执行本方法后，会提交SESSION
	 * @param keyNam						唯一索引名称
	 * @param KeyVal						唯一索引值
	 * @param SeqNam						流水字段名称
	 * @param tblName						表名 
	 * @param len							序号长度,上限为9
	 * @param circledString					是/否自动清零, 1清零;其他不清零,默认不清零
	 * @param colName						字符串通讯域路径,可选,默认跟SeqNam同名
	 * @return								0
	 * @throws Exception
	 *             长度超过上限/序号耗尽且不清零
	 */
	@Named("GetSeqNo")
	public static int GetSeqNo( @Named("KeyNam") String keyNam, 
								@Named("KeyVal") String KeyVal,
								@Named("SeqNam") String SeqNam,
								@Named("TblNam") String tblName,
								@Named("Len") String len,
								@Named("Circle") @Optional String circledString,
								@Named("EtfNam")@Optional String colName) throws Exception {
		
		
		String sqlCmd = null;
		int seqNo;
		boolean circled = false;
		
		if (colName == null) {
			colName = SeqNam;
		}
		if(StringUtils.equals(circledString, "1")){
			circled = true;
		}
		
		// len must parse as an integer or NumberFormatException propagates; capping it at 9 keeps
		// every padded value within int range, since 999999999 fits.
		int maxLen = Integer.parseInt(len);
		if(maxLen > 9){
			throw new IllegalArgumentException("\u6700\u5927\u957f\u5ea6\u4e0a\u9650\u4e3a[9]");
		}
		
		// Only the key value is escaped; table and column names go into the SQL as given.
		String keyValLiteral = StringEscapeUtils.escapeSql(KeyVal);
		
		try {
			String sqlLock = "UPDATE %s SET %s = %s  where %s = '%s'";
			//通过空更新加行级排它锁
			sqlLock = String.format(sqlLock, tblName, keyNam, keyNam, keyNam, keyValLiteral);
			// Taking the lock before the read makes concurrent callers on the same key wait here
			// until the commit, so two callers cannot read the same value.
			int lockCount = DB.execUpdate(sqlLock);
			Log.info("===========>",lockCount);
			
			//查询流水号
			sqlCmd = "SELECT %s FROM %s where %s = '%s'";
			sqlCmd = String.format(sqlCmd, SeqNam, tblName, keyNam, keyValLiteral);
			if (Log.isInfoEnabled()) {
				Log.info("\u67e5\u8be2SQL\u4e3a[%s]",sqlCmd);
			}
			List records = DB.execQuery(sqlCmd);
			if(records.isEmpty()){
				//空则初始化
				String initSql = "insert into %s (%s,%s) values ('%s','%s')";
				// A new row is stored as 2 because the caller receives 1 at once; with len 4 the
				// row holds 0002 and the context gets 0001.
				String initValue = StringUtils.leftPad(String.valueOf(2), maxLen, "0");
				initSql = String.format(initSql, tblName, keyNam, SeqNam, keyValLiteral, initValue);
				int insertCount = DB.execUpdate(initSql);
				Log.info("===================>[%s]",insertCount);
				String defaultValue = StringUtils.leftPad(String.valueOf(1), maxLen, "0");
				Etf.setChildValue(colName, defaultValue);
				Log.warn("\u67e5\u8be2\u7ed3\u679c\u4e3a\u7a7a,\u8fd4\u56de\u503c[%s]",defaultValue);
				return 0;
			}
			HashMap record = (HashMap) records.get(0);
			// The column is looked up by its upper-cased name, so the result map must use
			// upper-case keys.
			seqNo = Integer.parseInt(String.valueOf(record.get(SeqNam.toUpperCase())));
			
			//预期的累加值
			int nextSeqNo = seqNo+1;
			
			//防止长度超界
			if(String.valueOf(nextSeqNo).length()>maxLen){
				// With len 3 and a stored 999, the next value is 1000, which has four digits.
				// Without Circle=1 this throws; with it the caller gets 001 and the row is set to
				// 002.
				if(!circled){//不清零则报错
					throw new RuntimeException(tblName + keyNam + nextSeqNo);
				}else{//更新序号大于最大长度,清零
					seqNo = 1;
					nextSeqNo = 2;
				}
			}
			//累加更新
			sqlCmd = "UPDATE %s SET %s = '%s'  where %s = '%s'";
			String value = StringUtils.leftPad(String.valueOf(nextSeqNo), maxLen, "0");
			sqlCmd = String.format(sqlCmd, tblName, SeqNam, value, keyNam, keyValLiteral);
			int updateCount = DB.execUpdate(sqlCmd);
			Log.info("===================>[%s][%s]",updateCount,sqlCmd);
		} finally {
			//提交
			DB.commit();
		}
		
		// seqNo is the value read (or 1 after a wrap), not the incremented value written back.
		String leftPad = StringUtils.leftPad(String.valueOf(seqNo), maxLen, "0");
		Etf.setChildValue(colName, leftPad);
		return 0;
	}
	
	/**
	 * @deprecated
	 * @param key
	 */
	@Deprecated
	@Named("getPubSeqNo")
	public static int getPubSeqNo(@Named("Key") String key) {
		String sqlcmd;

		sqlcmd = "UPDATE PUBSEQREC SET SELVAL = SELVAL WHERE BRNO='%s' AND SEQNAM='%s' AND SEQCND='%s'";
		sqlcmd = String.format(sqlcmd, "");
		return 0;
	}
}
