/*
 * Hands out transaction serial numbers shaped as a yyMMdd date plus an eight-digit counter,
 * reserving them from the single pubpltinf row in batches of _getNumPer so most calls never touch
 * the database. getLogNoFromMem advances the in-memory counter under the object lock and calls
 * getLogNoFromDB to move the stored LOGNO forward on refill; stopServer writes the counter back.
 * Static helpers read ACTDAT and move it forward through the shared DB context, resetting LOGNO.
 * init must run before any method that uses dbutil.
 */
package mirevel.atc.db;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import mirevel.annotations.Init;
import mirevel.db.DBUtil;
import mirevel.db.TdResultSet;
import mirevel.engine.context.DB;
import mirevel.engine.context.Msg;
import mirevel.log.ILog;

/**
 * 取交易流水号并维护流水号.
 */
public class TdLogNoInfo {
    /** 日志工具. **/
    private ILog _log;
    
    /** 下一个可用的流水号. **/
    private int _nextLogNo = 0;
    /**
     * Numbers left from the last reservation; set on refill and lowered per call.
     */
    private int _remainNum = 0;
    private int _getNumPer = 1000;
    
    static final SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
    
    /**
     * Date the in-memory batch belongs to; a different system date forces a refill.
     */
    private String serviceDate =  df.format(new Date());

    /** 数据源. **/
    @Inject
    private DataSource ds;

    private DBUtil dbutil;
    /**
     * 取一个流水号,该流水号已经在数据库中得到了频次
     * 
     */
    public String getLogNo() throws SQLException {
        return getLogNo(1);
    }
    
    public String getLogNo(int number) throws SQLException {
        return getLogNoFromMem(1);
    }
    
    /**
     * Refills when the date changes or _nextLogNo is a multiple of _getNumPer, including the
     * starting 0. With batch 1000 and stored LOGNO 500, the refill reserves 1001, gets back 500,
     * and this call yields the date prefix plus 00000501; counting then continues until 1000,
     * after which the next call refills.
     */
    public synchronized String getLogNoFromMem(int num) throws SQLException {
        String curDat = df.format(new Date());
        if (!StringUtils.equals(serviceDate, curDat) || _nextLogNo%_getNumPer == 0) {
            // 重新从数据库取值
        	int seqno = getLogNoFromDB(_getNumPer+num);
            _nextLogNo = seqno;
            _remainNum = _getNumPer+num;
            // Replaces the ACTDAT stored by getLogNoFromDB, so later comparisons use the system
            // date.
            serviceDate = curDat;
        }
        _nextLogNo = _nextLogNo+num;
        _remainNum = _remainNum - num;
        return curDat 
                + StringUtils.leftPad(String.valueOf(_nextLogNo), 8, '0');
    }
    private int getLogNoFromDB(int num) throws SQLException {
    	// Rejected before the try, so nothing is rolled back or committed.
    	if (num <= 0 || num>=99999999) {
            throw new SQLException("241005");
        }
    	try {
    		// 更新流水记录信息
            int rc = dbutil
                    .execUpdate("UPDATE pubpltinf SET LOGNO = LOGNO");
            if (rc == 0) {
                throw new SQLException("211007");
            }
            // 取交易流水号记录.
            List records = dbutil
                    .execQuery("SELECT LOGNO, ACTDAT FROM pubpltinf");
            if (records.isEmpty()) {
                throw new SQLException("241006");
            }
            HashMap record = (HashMap) records.get(0);
            String logNo = (String) record.get("LOGNO");
            serviceDate = (String) record.get("ACTDAT");
            int iLogNo = NumberUtils.toInt(logNo);
            // NumberUtils.toInt gives 0 for a null or non-numeric LOGNO, which is then treated as
            // 1.
            if(iLogNo==0)iLogNo=1;
            if(iLogNo+num>100000000) throw new SQLException("241008", "100000000");
            // leftPad only adds zeros up to six digits and never truncates longer values.
            logNo = StringUtils.leftPad(String.valueOf(iLogNo+num), 6, '0');
            rc = dbutil.execUpdate("UPDATE pubpltinf SET LOGNO = '"+ logNo +"'");
            if (rc == 0) {
                throw new SQLException("211007");
            }
            return iLogNo;
        } catch (SQLException e) {
            // The finally block still commits and closes dbutil after this rollback, as it does on
            // every path through the try.
            dbutil.rollback();
            throw e;
        } finally {
            // 提交数据库
            dbutil.commit();
            dbutil.close();
        }
    }
    
    /**
     * Writes the in-memory counter back as LOGNO, or the stored value if no number was issued; a
     * counter of 742 is stored as '000742'. Errors are printed and swallowed.
     */
    public void stopServer() throws SQLException {
    	 try {
         // 取交易流水号记录.
         List records = dbutil
                 .execQuery("SELECT LOGNO, ACTDAT FROM pubpltinf");
         if (records.isEmpty()) {
             throw new SQLException("241006");
         }
         HashMap record = (HashMap) records.get(0);
         String logNo = (String) record.get("LOGNO");
         serviceDate = (String) record.get("ACTDAT");
         int iLogNo = NumberUtils.toInt(logNo);
         logNo = StringUtils.leftPad(String.valueOf(_nextLogNo == 0 ? iLogNo : _nextLogNo), 6, '0');
         dbutil.execUpdate("UPDATE pubpltinf SET LOGNO = '"+ logNo +"'");
    	} catch(SQLException e) {
    		e.printStackTrace();
    	} finally {
    		 // 提交数据库
            dbutil.commit();
            dbutil.close();
       }
    }
    
    /**
     * 设置日志工具.
     * 
     * @param log 日志工具
     */
    @Inject
    public void setLogger(ILog log) {
        _log = log;
    }
    
    /**
     * Batch size; 0 makes the modulo in getLogNoFromMem throw ArithmeticException.
     */
    public void setGetNumPer(int num){
    	_getNumPer = num;
    }

    @Init
    public void init() throws SQLException {
        dbutil = new DBUtil(ds, _log);
    }
    public static String getActDat() throws SQLException{
    	try {
    		TdResultSet rs = DB.execQuerySQL("SELECT ACTDAT FROM pubpltinf");
	        if (rs.size() == 0) {
	            throw new SQLException("241006");
	        }
	        return rs.getValue(0, "ACTDAT");
    	}finally {
             DB.close();
        }
    }
    public static void updActDat() throws SQLException{
    	String oldDat = (String)Msg.getTmp("Sys.OLD");
    	if (StringUtils.isEmpty(oldDat)) {
            throw new SQLException("241001", "OLD");
        }
    	String newDat = (String)Msg.getTmp("Sys.NEW");
    	if (StringUtils.isEmpty(newDat)) {
            throw new SQLException("241001", "NEW");
        }
    	updActDat(oldDat, newDat);
    }
    /**
     * Both dates must be valid yyyyMMdd; plain string comparison orders them correctly because
     * both are fixed-width digits. The counter restarts at 00000001 together with the new date.
     */
    public static void updActDat(String oldDat,String newDat) throws SQLException{
    	if(isValidDate(oldDat) && isValidDate(newDat)){
    		if(newDat.compareTo(oldDat)<=0){
    			throw new SQLException("新会计日期小于或等于旧会计日期!");
    		}
    		try {
	        	DB.execUpdate("UPDATE pubpltinf SET LOGNO='00000001', ACTDAT='"+ newDat +"'");
    		}finally{
    			DB.commit();
    	        DB.close();
    		}
        }else{
			throw new SQLException("日期不合法");
		}
	}
    /**
     * Round-trips through the parser, so lenient rollovers such as month 13 reformat differently
     * and return false, as do null and unparseable text.
     */
    public static boolean isValidDate(String dateStr) {
		try {
			if(dateStr==null) return false;
			dateStr = dateStr.trim();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = df.parse(dateStr);
			String dateStr2 = df.format(date);
			if (dateStr.equals(dateStr2)) return true;
			else return false;

		} catch (Exception e) {
			return false;
		}
	}
}
