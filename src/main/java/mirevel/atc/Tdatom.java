/*
 * Public static atoms, each registered by name with @Named, read and write the transaction's field
 * tree through Etf, temporary values through Msg and tables through DB, and return an int status.
 * InitTransaction loads the system ID and accounting date, then the branch, business type and
 * journal definition. It stores the journal table name under the temp key "sys.lTbl", which
 * InsertJournal, UpdateJournal and UpdateJournalHost read, so it must run first and must find a
 * business type and journal row. Other atoms look up application info, branch numbers and a
 * virtual teller, pause the thread, read an XML node, open an XML context and convert Chinese to
 * pinyin. Values placed into SQL text go through escapeSql.
 */
package mirevel.atc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Named;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

import mirevel.atc.common.TdArgUtils;
import mirevel.atc.common.TdAtcLib;
import mirevel.atc.util.HZ2PYUtil;
import mirevel.db.TdResultSet;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.context.Xml;
import mirevel.engine.tags.action.Para;

/*
 * 原子定义
 */

public class Tdatom {
    /**
     * 初始化交易信息
     * @return 　0:成功，1:未取得渠道类型或分行代码
     * @throws SQLException
     */
    @Named("InitTransaction")
    public static int InitTransaction() throws SQLException {
        String strActDat = null;

        HashMap tmp;
        // Only the first row of the platform table is used; any further rows are ignored.
        String sqlCmd = "SELECT ACTDAT,SYSID FROM PUBPLTINF";
        TdResultSet lRec = DB.execQuerySQL(sqlCmd);

        // A missing platform row is raised as an exception rather than returned as status 1, so
        // the caller never gets a status code for this case.
        if (lRec == null || lRec.size() == 0) {
            Log.fatal("取 系统ID和会计日期 失败");
            throw new SQLException();
        }

        tmp = lRec.getRecord(0);

        // SYSID goes both into the field tree and into temp "_sys.SYSID", so later atoms can read
        // it from either place.
        Etf.setChildValue("SYSID", (String) tmp.get("SYSID")); //系统ID
        strActDat = (String) tmp.get("ACTDAT");                    //会计日期
        Etf.setChildValue("ACTDAT", strActDat);
        Msg.setTmp("_sys.SYSID", tmp.get("SYSID"));
        Msg.setTmp("_sys.ACTDAT", strActDat);

        // A missing APLSUB becomes "", so the business query below matches rows whose APLSUB is ''
        // or the blank ' '.
        String AplSub = Etf.getChildValue("APLSUB");
        if (AplSub == null) {
            AplSub = ""; //取应用子码
        }
        String AplCls = Etf.getChildValue("APLCLS"); //取渠道类型
        // With no APLCLS the method returns 1 after the system ID and date are already stored, and
        // it skips the branch, business and journal lookups.
        if (AplCls == null) {
            if (Log.isInfoEnabled()) {
                Log.info("取AplCls,值为:[" + AplCls + "]");
            }
            return 1;
        } else {
            if (Log.isInfoEnabled()) {
                Log.info("取AplCls,值为:[" + AplCls + "]");
            }
        }

        String BrNo = Etf.getChildValue("BRNO");
        // A missing BRNO also returns 1, with the same partial state as a missing APLCLS.
        if (BrNo == null) {
            //未取得分行编号，不再读取业务信息
            if (Log.isInfoEnabled()) {
                Log.info(" 取不到分行代码,不读取业务信息");
            }
            return 1;
        }
        //获取分行号、分行名称
        String sqlcmd = String.format("SELECT BRSEQ,BRNAM,SYSID FROM PUBBCHLST WHERE BRNO='%s'", escapeSql(BrNo));
        lRec = DB.execQuerySQL(sqlcmd);

        // An unknown branch is not an error: BRSEQ and BRNAM stay unset and SYSID keeps the
        // platform value.
        if (lRec != null && lRec.size() != 0) {
            tmp = lRec.getRecord(0);
            Etf.setChildValue("BRSEQ", (String) tmp.get("BRSEQ")); //分行序号
            Etf.setChildValue("BRNAM", (String) tmp.get("BRNAM")); //分行名称
            // The branch row's SYSID replaces the platform value in the field tree; the branch
            // value is also stored under temp "_Sys.SYSID", and "_sys.SYSID" written above is left
            // unchanged.
            Etf.setChildValue("SYSID", (String) tmp.get("SYSID")); //系统ID
            //set地址报文头
            Msg.setTmp("_Sys" + "." + "SYSID", tmp.get("SYSID"));

        }
        String BusTyp = null;
        // The OR APLSUB=' ' term lets a blank-subcode row act as a catch-all. For example, APLSUB
        // "01" matches rows with '01' and with ' '; there is no ORDER BY, so the database decides
        // which of them is record 0.
        sqlcmd = String.format("SELECT BUSTYP,APLSUB FROM PUBAPLBUS" +
                " WHERE BRNO='%s' AND APLCLS='%s' AND (APLSUB='%s' OR APLSUB=' ')", escapeSql(BrNo), escapeSql(AplCls),
                escapeSql(AplSub));
        lRec = DB.execQuerySQL(sqlcmd);
        if (lRec.size() == 0) {
            //未取得业务类型,返回正常
        } else {
            // BUSTYP is stored trimmed in Msg, and APLSUB from the matched row overwrites the
            // field after trimming, so a catch-all match with ' ' sets APLSUB to "".
            tmp = lRec.getRecord(0);
            BusTyp = (String) tmp.get("BUSTYP");
            String APLSUB = (String) tmp.get("APLSUB");
            Msg.setChildValue("_sys.BUSTYP", BusTyp.trim());
            Etf.setChildValue("APLSUB", APLSUB.trim());
            if (Log.isInfoEnabled()) {
                Log.info("APLSUB:应用子码[" + APLSUB.trim() + "]");
            }
            if (Log.isInfoEnabled()) {
                Log.info("业务类型 ==>> " + BusTyp);
            }
        }
        // The journal lookup runs only when a business type was found; the field BUSTYP gets the
        // untrimmed value, unlike the trimmed Msg copy.
        if (!org.apache.commons.lang.StringUtils.isEmpty(BusTyp)) {
            Etf.setChildValue("BUSTYP", BusTyp);
            //取流水表信息
            sqlcmd = String.format(
                    "SELECT ONLTBL,OnlChk FROM PUBJNLDEF WHERE BRNO ='%s' AND BUSTYP = '%s' FETCH FIRST ROWS ONLY",
                    escapeSql(BrNo), escapeSql(BusTyp));
            // "sys.lTbl" is set only when a journal definition row exists; otherwise the journal
            // atoms below find no table name.
            lRec = DB.execQuerySQL(sqlcmd);
            if (lRec.size() == 0) {
                //无流水数据 返回
            } else {
                tmp = lRec.getRecord(0);
                String OnlTbl = (String) tmp.get("ONLTBL");

                if (Log.isInfoEnabled()) {
                    Log.info("流水表 ==>> " + OnlTbl);
                }
                Msg.setTmp("sys.lTbl", OnlTbl);
                // Any ONLCHK value other than "0" gives MSTCHK "1".
                if (tmp.get("ONLCHK").equals("0")) {
                    Etf.setChildValue("MSTCHK", "0");
                } else {
                    Etf.setChildValue("MSTCHK", "1");
                }
                Etf.setChildValue("FRSPCD", "211007"); //默认主机不检查
            }

        }
        // Returns 0 even when no business type or journal row was found, so success here does not
        // guarantee that "sys.lTbl" is set.
        return 0;
    }

    @Named("InsertJournal")
    public static int InsertJournal() throws SQLException {
        // Inserts into the table named by "sys.lTbl", the name InitTransaction stored, and maps
        // any nonzero result from insertTable to -1.
        int i = TdAtcLib.insertTable((String) Msg.getTmp("sys.lTbl"));
        if (i == 0) {
            return 0;
        } else {
            return -1;
        }

    }


    /**
     * Builds an UPDATE of the journal table whose SET list is assembled by judgeStrcat. The first
     * column passes false and every later one passes true, so the fixed column order matters when
     * columns are added or removed.
     */
    @Named("UpdateJournal")
    public static int UpdateJournal(Para[] args) throws Exception {
        String txnjnltbl = (String) Msg.getTmp("sys.lTbl"); //根据域得到流水表名
        // A missing table name means InitTransaction did not find a journal definition; "220052"
        // is carried as the exception message.
        if (txnjnltbl == null) {
            throw new SQLException("220052");
        }
        StringBuffer sqlcmd = new StringBuffer();
        sqlcmd.append("UPDATE ");
        sqlcmd.append(txnjnltbl);
        sqlcmd.append(" SET ");

        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ACTDAT", TdArgUtils.getStringNull("ACTDAT"), false);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ACTNO", TdArgUtils.getStringNull("ACTNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "CRDNO", TdArgUtils.getStringNull("CRDNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ORGNO", TdArgUtils.getStringNull("ORGNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "NODNO", TdArgUtils.getStringNull("NODNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "NODTRC", TdArgUtils.getStringNull("NODTRC"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HLOGNO", TdArgUtils.getStringNull("HLOGNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TCKNO", TdArgUtils.getStringNull("TCKNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HRSPCD", TdArgUtils.getStringNull("HRSPCD"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HTXNST", TdArgUtils.getStringNull("HTXNST"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "FRSPCD", TdArgUtils.getStringNull("FRSPCD"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TCUSID", TdArgUtils.getStringNull("TCUSID"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TCUSNM", TdArgUtils.getStringNull("TCUSNM"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TACTDT", TdArgUtils.getStringNull("TACTDT"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TLOGNO", TdArgUtils.getStringNull("TLOGNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TRSPCD", TdArgUtils.getStringNull("TRSPCD"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TTXNST", TdArgUtils.getStringNull("TTXNST"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TXNSTS", TdArgUtils.getStringNull("TXNSTS"), true);
        // Each extra Para is appended as a column=value pair after the fixed columns, using its
        // name as the column name exactly as given.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String key = args[i].getName();
                String value = args[i].getValue();
                sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, key, value, true);
            }
        }
        // LOGNO is an indirection: the argument gives a field name, and that field's value is the
        // key. For example, argument LOGNO "SEQNO" with field SEQNO "000123" yields WHERE
        // LOGNO='000123'.
        String strLogNo = TdArgUtils.getStringNotNull("LOGNO");
        strLogNo = Etf.getChildValue(strLogNo);
        sqlcmd.append(" WHERE LOGNO='");
        sqlcmd.append(escapeSql(strLogNo));
        sqlcmd.append("'");

        if (Log.isInfoEnabled()) {
            Log.info(sqlcmd.toString());
        }

        // Zero updated rows returns 2, meaning no such journal row; one or more returns 0.
        int ret = DB.execUpdate(sqlcmd.toString());
        if (ret == 0) {
            //无此数据
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Same construction as UpdateJournal, with a shorter fixed column list that ends with the host
     * response fields. A missing table name raises a plain Exception here instead of an
     * SQLException.
     */
    @Named("UpdateJournalHost")
    public static int UpdateJournalHost(Para[] args) throws Exception {
        String txnjnltbl = (String) Msg.getTmp("sys.lTbl"); //根据域得到流水表名
        if (txnjnltbl == null) {
            throw new Exception("220052");
        }
        StringBuffer sqlcmd = new StringBuffer();
        sqlcmd.append("UPDATE ");
        sqlcmd.append(txnjnltbl);
        sqlcmd.append(" SET ");
        //UPDATE置主机状态
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ACTDAT", TdArgUtils.getStringNull("ACTDAT"), false);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ACTNO", TdArgUtils.getStringNull("ACTNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "CRDNO", TdArgUtils.getStringNull("CRDNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "ORGNO", TdArgUtils.getStringNull("ORGNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "NODNO", TdArgUtils.getStringNull("NODNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "NODTRC", TdArgUtils.getStringNull("NODTRC"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HLOGNO", TdArgUtils.getStringNull("HLOGNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TCKNO", TdArgUtils.getStringNull("TCKNO"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "TCUSNM", TdArgUtils.getStringNull("TCUSNM"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HRSPCD", TdArgUtils.getStringNull("HRSPCD"), true);
        sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, "HTXNST", TdArgUtils.getStringNull("HTXNST"), true);
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String key = args[i].getName();
                String value = args[i].getValue();
                sqlcmd = TdAtcLib.judgeStrcat(sqlcmd, key, value, true);
            }
        }
        String strLogNo = TdArgUtils.getStringNotNull("LOGNO");
        strLogNo = Etf.getChildValue(strLogNo);
        sqlcmd.append(" WHERE LOGNO='");
        sqlcmd.append(escapeSql(strLogNo));
        sqlcmd.append("'");

        if (Log.isInfoEnabled()) {
            Log.info(sqlcmd.toString());
        }

        int ret = DB.execUpdate(sqlcmd.toString());
        if (ret == 0) {
            //无此数据
            return 2;
        } else {
            return 0;
        }
    }

    @Named("GetVirtualTeller")

    //#discription:获取电子柜员
    public static int GetVirtualTeller(Para[] args) throws SQLException {
        // A missing BRNO returns -1 and issues no query.
        String brNo = Etf.getChildValue("BRNO");    //取BRNO
        if (brNo == null) {
            Log.debug("分行号：" + brNo);
            return -1;
        }
        String sql = "SELECT DUMTLR FROM PUBDUMTLR WHERE BRNO = '" + escapeSql(brNo) + "' ";
        //格式1
        if (args.length == 1) {
            // One argument filters by channel, two by channel and sub-channel; zero or three or
            // more arguments query by branch only.
            sql += "and TxnCnl = '" + escapeSql(args[0].getValue()) + "'";
        }
        //格式2
        if (args.length == 2) {
            sql += "and TxnCnl = '" + escapeSql(args[0].getValue()) + "' and CnlSub = '"
                    + escapeSql(args[1].getValue()) + "'";
        }


        // No row found returns 2, and TLRID is left untouched.
        List dumtlrs = DB.execQuery(sql);

        if (dumtlrs.size() == 0) {
            return 2;
        }
        // Picks a row uniformly: Math.random() is in [0,1), so the index runs from 0 to size-1.
        // For example, with 3 rows, 0.7*3=2.1 gives index 2.
        int i = (int) (Math.random() * dumtlrs.size());
        HashMap dumtlr = (HashMap) dumtlrs.get(i);
        Log.debug("电子柜员：" + dumtlr.get("DUMTLR"));
        Etf.setChildValue("TLRID", (String) dumtlr.get("DUMTLR"));
        //返回成功
        return 0;
    }

    /**
     * 根据应用类型、业务类型、业务子码，从应用管理表中取应用信息
     * @param CndSts            取数据的条件，如果为空，则按应用类型、业务类型、业务子码
     * 从应用管理表中取
     * @return                      返回0成功，2应用管理表记录不存在
     * @throws SQLException     键值缺失、记录多于1条或数据库错误
     */
    @Named("GetAppInfo")
    public static int GetAppInfo(@Named("CndSts") @mirevel.annotations.Optional String CndSts) throws SQLException {

        String sqlcmd;
        // A non-empty CndSts replaces the key lookup and is appended as the whole WHERE condition,
        // exactly as given.
        if (!org.apache.commons.lang.StringUtils.isEmpty(CndSts)) {
            sqlcmd = "select * from pubaplmng where " + CndSts;
        } else {
            String AplCls = Etf.getChildValue("APLCLS");
            String BusTyp = Etf.getChildValue("BUSTYP");
            String BusSub = Etf.getChildValue("BUSSUB");
            // APLCLS and BUSTYP are required; a missing BUSSUB becomes "", so only rows with
            // BUSSUB '' or ' ' can match.
            if (AplCls == null || BusTyp == null) {
                throw new SQLException("220058", "没有键值![APP_CLS][BUS_TYP]");
            }
            if (BusSub == null) {
                BusSub = "";
            }
            sqlcmd = "select * from pubaplmng where APLCLS"
                    + " = '" + escapeSql(AplCls) + "' AND "
                    + "BUSTYP = '" + escapeSql(BusTyp) + "' AND ( "
                    + "BUSSUB = '" + escapeSql(BusSub) + "' OR "
                    + "BUSSUB = ' ' )";
        }
        // The branch filter is added in both modes whenever BRNO is non-empty, including after a
        // caller-supplied CndSts.
        String BrNo = Etf.getChildValue("BRNO");    //强制加分行标志
        if (!org.apache.commons.lang.StringUtils.isEmpty(BrNo)) {
            sqlcmd += " and BRNO = '" + escapeSql(BrNo) + "'";
        }
        try {

            List list = DB.execQuery(sqlcmd);
            // With exactly one row, every non-empty column is copied into the field tree under its
            // column name; empty columns leave existing fields as they are.
            if (list != null && list.size() == 1) {
                HashMap resMap = (HashMap) list.get(0);
                String key;
                String val;
                for (Iterator iter = resMap.keySet().iterator(); iter.hasNext(); ) {
                    key = (String) iter.next();
                    val = (String) resMap.get(key);
                    if (!org.apache.commons.lang.StringUtils.isEmpty(val)) {    //如果不为空，设值
                        Etf.setChildValue(key, val);
                    }
                }
            } else if (list.size() == 0) {
                return 2;
            } else {
                throw new SQLException("220038");
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("DB SYSTEM ERROR", e);
        }
        return 0;
    }

    @Named("GetBranchNoByNodeNo")

    //#discription: 根据网点号获取行号
    public static int GetBranchNoByNodeNo(@Named("NodNo") @mirevel.annotations.Optional String NodNo) throws SQLException {
        // The explicit NodNo parameter takes precedence; the field "NodNo" is used only when the
        // parameter is absent.
        if (NodNo == null) {
            NodNo = Etf.getChildValue("NodNo");    //获取网点号
        }
        if (NodNo == null) {
            throw new SQLException("223100", "取网点号NodNo失败！");
        }
        if (Log.isInfoEnabled()) {
            Log.info("网点号:[" + NodNo + "]");
        }
        //根据网点号取行号
        String sql = String.format("SELECT DISTINCT BRNO FROM PUBORGINF WHERE NODNO = '%s'", escapeSql(NodNo));
        if (Log.isInfoEnabled()) {
            Log.info("取行号，语句:[" + sql + "]");
        }
        // No matching row raises an exception rather than returning a status; if several branches
        // match, only the first row is used.
        List lRec = DB.execQuery(sql);
        if (lRec.size() == 0) {
            throw new SQLException("数据库表PUBORGINF中无网点号对应的记录！");
        }
        HashMap tmp = (HashMap) lRec.get(0);
        String BrNo = (String) tmp.get("BRNO");
        Etf.setChildValue("BrNo", BrNo);    //写入BrNo
        if (Log.isInfoEnabled()) {
            Log.info("行号：" + BrNo);
        }
        return 0;
    }

    @Named("GetBranchNoByTeller")
    //#discription: 根据柜员号获取行号
    public static int GetBranchNoByTeller(@Named("TlrId") @mirevel.annotations.Optional String TlrId) throws SQLException {
        // As above, the parameter takes precedence over the field "TlrId".
        if (TlrId == null) {
            TlrId = Etf.getChildValue("TlrId");            //获取柜员号
        }
        if (TlrId == null) {
            throw new SQLException("223100", "取柜员号TlrId失败！");
        }
        String BrNo = null;
        //根据柜员号取行号
        String sql = String.format("SELECT DISTINCT BKNO FROM cimtlrtbl WHERE TLRID = '%s'", escapeSql(TlrId));
        List lRec = DB.execQuery(sql);
        if (lRec.size() != 0) {
            HashMap tmp = (HashMap) lRec.get(0);
            BrNo = (String) tmp.get("BKNO");
        }
        // If the teller is not in cimtlrtbl, the virtual-teller table PUBDUMTLR is tried, the same
        // table GetVirtualTeller reads; an exception is raised only when both are empty.
        if (lRec.size() == 0) {
            //不存在 进入电子物理柜员表查询对应行号
            String sql1 = String.format("SELECT DISTINCT BRNO FROM PUBDUMTLR WHERE DUMTLR = '%s'", escapeSql(TlrId));
            lRec = DB.execQuery(sql1);
            if (lRec.size() == 0) {
                throw new SQLException("无柜员号" + TlrId + "对应的记录！");
            }
            HashMap tmp = (HashMap) lRec.get(0);
            BrNo = (String) tmp.get("BRNO");
        }
        Etf.setChildValue("BrNo", BrNo);    //写入BrNo
        if (Log.isInfoEnabled()) {
            Log.info("行号：" + BrNo);
        }

        return 0;
    }

    @Named("Sleep")
    // 程序暂停指定的秒数
    public static int Sleep(@Named("SleepTime") String SleepTime) throws Exception {
        // The default is 1 second when SleepTime is null. The value is whole seconds multiplied
        // into milliseconds, so "5" sleeps 5000 ms.
        int iSec = 1;
        try {
            if (SleepTime != null) {
                iSec = Integer.parseInt(SleepTime);
            }
            Thread.sleep(iSec * 1000);
        } catch (Exception e) {
            Log.error(e, "SleepTime类型错误:[%s]", SleepTime);
            return -1;
        }
        return 0;
    }

    /**
     * 取XML节点值函数
     * type 取值类型
     * txncodPath 交易码路径
     * source 获取的域 选填
     *
     * @throws DocumentException
     */
    @Named("GetXmlNodeValue")
    public static int GetXmlNodeValue(@Named("Type") String Type, @Named("TxnCod") String txncodPath, @Named("Source") @mirevel.annotations.Optional String source) throws DocumentException {
        String msg = Msg.get(source);
        // The whole message is parsed as XML, and malformed text throws DocumentException rather
        // than returning -1.
        Document doc = DocumentHelper.parseText(msg);
        // txncodPath is an XPath expression, and only the first matching node is read.
        Node d = doc.selectSingleNode(txncodPath);
        if (d != null && !org.apache.commons.lang.StringUtils.isEmpty(d.getText())) {
            //赋值 取值成功
            Etf.setChildValue("TXNCOD", d.getText());
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * XML动作节点函数
     * 参数 Source[.Path]
     */
    @Named("BeginXML")
    public static int BeginXML(@Named("Source") @mirevel.annotations.Optional String source) {
        String msg = Msg.get(source);
        // A new XML context is opened before the message is pushed onto it; the method always
        // returns 0.
        Xml.begin();
        Xml.push(msg);
        return 0;
    }

    /**
     * 汉字转拼音
     * 参数 SrcStr,DstNam[,Deli]
     */
    @Named("HZ2PY")
    public static int HZ2PY(@Named("SrcStr") String CnStr, @Named("DstNam") String PyStr, @Named("Deli") @mirevel.annotations.Optional String deli) {

        //分隔符缺省为空
        if (deli == null) {
            // A null separator becomes "", so the converted pieces are joined with nothing between
            // them.
            deli = "";
        }
        String py = HZ2PYUtil.HZ2PYByPinyin4j(CnStr, deli);
        // PyStr is the name of the destination field, not the pinyin itself; the converted text is
        // stored under that name.
        Etf.setChildValue(PyStr, py);

        return 0;
    }

    /**
     * 将字符串转为SQL字符串字面量内容（单引号加倍）
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal; for example,
        // O'Brien becomes O''Brien. Null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }


}
