/*
 * Runs a named channel of an application and records how it went as transaction status fields in
 * Etf. CallHostAcc finds the channel, dumps the message, calls CallThird.interleave and then runs
 * the channel. Each outcome passes a code to htxnsts, which writes TXNSTS and HTXNST. When the
 * temp value sys.lTbl names a table, htxnsts also copies them into that table's row keyed by
 * LOGNO.
 */
package mirevel.atc;

import java.sql.SQLException;

import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;

import mirevel.annotations.Optional;
import mirevel.app.IChannel;
import mirevel.engine.AppEngine;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.tpel.TdChannelContainer;
import mirevel.exception.StackTraceElements;

public class CallHost {

	@Named("CallHostAcc")
	public static int CallHostAcc(@Named("code") String code,
			@Named("app") @Optional String app,
			@Named("channel") String channel, AppEngine appEngine)
			throws Exception {

		// The code is put in the message temp area before the lookup, so it is set even when the
		// call returns -1.
		Msg.setTmp("sys.code", code);

		IChannel iChannel = null;
		// With no app given, the channel is looked up in the application of the current message.
		if (app == null) {
			app = Msg.getAppName();
		}
		try {

			iChannel = appEngine.getApp(app)
					.getInstance(TdChannelContainer.class).getChannel(channel);
		} catch (Exception e) {

			// Any lookup failure, such as an unknown app or channel, is turned into status X and a
			// return of -1 rather than an exception.
			if (Log.isInfoEnabled()) {
				Log.info(channel + " 未定义 ");
			}
			htxnsts(-1);
			return -1;
		}
		try {
			Msg.dump();
			CallThird.interleave();
			iChannel.run();
		} catch (Exception e) {
			// Run failures are also marked X (code 10), but the exception is rethrown after its
			// stack trace is filtered.
			Log.error("[%s]发送失败[%s]", channel, e.getClass().getName());
			if (Log.isInfoEnabled()) {
				Log.info("未发送  " + channel + " 失败");
			}
			htxnsts(10);
			StackTraceElements.filterStackTrace(e);
			throw e;
		}

		htxnsts(0);

		return 0;
	}

	private static void htxnsts(final int htxnsts) throws SQLException {
		// Codes -9 and 3 both give F, and -1 and 10 both give X. Only 0 also sets both response
		// codes to 000000. A code with no case leaves the fields as they were but still reaches
		// the table update.
		switch (htxnsts) {
		case -9:
			Etf.setChildValue("TXNSTS", "F");
			Etf.setChildValue("HTXNST", "F");
			break;
		case -1:
			Etf.setChildValue("TXNSTS", "X");
			Etf.setChildValue("HTXNST", "X");
			break;
		case 0:
			Etf.setChildValue("RSPCOD", "000000");
			Etf.setChildValue("FRSPCD", "000000");
			Etf.setChildValue("TXNSTS", "S");
			Etf.setChildValue("HTXNST", "S");
			break;
		case 1:
			Etf.setChildValue("TXNSTS", "T");
			Etf.setChildValue("HTXNST", "T");
			break;
		case 3:
			Etf.setChildValue("TXNSTS", "F");
			Etf.setChildValue("HTXNST", "F");
			break;
		case 10:
			Etf.setChildValue("TXNSTS", "X");
			Etf.setChildValue("HTXNST", "X");
			break;
		}
		final String ontbl = (String) Msg.getTmp("sys.lTbl");
		if (ontbl != null) {
			String Txnsts = Etf.getChildValue("TXNSTS");
			String Htxnst = Etf.getChildValue("HTXNST");
			String Logno = Etf.getChildValue("LOGNO");
			String sql = String.format(
					"UPDATE %s set %s='%s',%s='%s' where %s='%s'", ontbl,
					"TXNSTS", StringEscapeUtils.escapeSql(Txnsts), "HTXNST",
					StringEscapeUtils.escapeSql(Htxnst), "LOGNO",
					StringEscapeUtils.escapeSql(Logno));
			DB.execUpdate(sql);
		}

	}

}
