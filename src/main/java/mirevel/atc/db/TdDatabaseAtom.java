/*
 * Static database steps that build SQL from a template plus ETF tree values, then read one row
 * into ETF, run an update, or commit. processSql is the shared step: it fills the template's
 * format placeholders with escaped node values before readRecord or ExecSql hands the text to DB.
 */
package mirevel.atc.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;

import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;

public class TdDatabaseAtom {
	
	public TdDatabaseAtom(){
		
	}
	/**
	 * Returns 2 when the query yields no rows; otherwise only the first row's columns are inserted
	 * into ETF and it returns 0.
	 */
	@Named("readRecord")
	public static int readRecord (@Named("sql") String sql,@Named("filed") String filed) throws SQLException{
		String sqlcmd = processSql(sql,filed);
		List retLst = DB.execQuery(sqlcmd);
    	if (retLst.size() < 1) {
    		if(Log.isDebugEnabled()){
    			Log.debug("执行[readRecord]未查到数据");
    		}
    	    return 2;
    	}
    	Map queryRec = (HashMap)retLst.get(0);
    	Etf.insert2Etf(queryRec);
    	return 0;
    }
	/**
	 * filed lists ETF node names separated by '|'; for example "acct|ccy" fills the first and
	 * second %s with those nodes' values, each passed through escapeSql, while a null filed leaves
	 * sql unchanged.
	 */
	private static String processSql(String sql,String filed){
		String sqlcmd;
		String fileds[] = null;
		if(filed!=null){
			fileds = filed.split("\\|");
			String[] fldVal = new String[fileds.length];
			for(int i=0;i<fileds.length;i++){
				// A missing node is only logged; its null still reaches String.format, which
				// prints it as null.
				fldVal[i] = StringEscapeUtils.escapeSql(Etf.getChildValue(fileds[i]));
				if(fldVal[i]==null){
					Log.error("在ETF树中找不到节点["+fileds[i]+"]");
				}
			}
			sqlcmd = String.format(sql, fldVal);
			if(Log.isDebugEnabled()){
				Log.debug("执行[readRecord],SQL:["+sqlcmd+"]");
			}
			return sqlcmd;
		}else{
			sqlcmd = sql;
		}
		if(Log.isDebugEnabled()){
			Log.debug("执行[readRecord],SQL:["+sqlcmd+"]");
		}
		return sqlcmd;
	}
	/**
	 * The update count is discarded and nothing is committed here; CommitWork does that.
	 */
	@Named("ExecSql")
	public static int ExecSql (@Named("sql") String sql,@Named("filed") String filed) throws SQLException{
		String sqlcmd = processSql(sql,filed);
		DB.execUpdate(sqlcmd);
    	return 0;
    }
	@Named("CommitWork")
	public static int CommitWork() throws SQLException{
		DB.commit();
    	return 0;
    }
}
