/*
 * Tests database atoms through test.xml transactions, checking results with SQL on the shared H2
 * database. It also calls the TdLogNoInfo date and log-number helpers directly. The direct tests
 * first call TestEngine.engine() and then take the DataSource and ILog from Context.
 */
package mirevel.atc;

import static mirevel.TestEngine.returned;
import static mirevel.TestEngine.run;
import static mirevel.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

import mirevel.TestEngine;
import mirevel.atc.db.TdLogNoInfo;
import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.log.ILog;

public class DatabaseAtomsTest {
	/**
	 * Runs seqNo on key S1 and returns SEQVAL. Every call shares one counter, so the assertions
	 * below depend on the order of the calls.
	 */
	private static String seqNo(String len, String circle) throws Exception {
		return run("seqNo", "<KEY>S1</KEY><LEN>" + len + "</LEN><CIRCLE>" + circle + "</CIRCLE>").elementText("SEQVAL");
	}

	@Test
	public void getSeqNoCountsUpToItsLengthThenFailsOrCircles() throws Exception {
		assertEquals("1", seqNo("1", "0"));
		assertEquals("2", seqNo("1", "0"));
		// After 1 and 2, this loop draws six more values, so the next call is the ninth on the
		// counter and is expected to fail without Circle.
		for (int i = 3; i <= 8; i++) {
			seqNo("1", "0");
		}
		try {
			seqNo("1", "0");
			fail("past Len without Circle must fail");
		} catch (RuntimeException expected) {
		}
		// With Circle set, the same counter restarts at 1 instead of failing.
		assertEquals("1", seqNo("1", "1"));
		try {
			seqNo("10", "0");
			fail("Len over 9 must fail");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void databaseAtomTakesItsValuesFromTheEtfAndCommits() throws Exception {
		try {
			// The quote in D'1 checks that ETF values are escaped, and the later SELECT finds the
			// row under the SQL-escaped form D''1.
			run("databaseAtom", "<NODNO>D'1</NODNO><BRNO>D</BRNO>");
			fail("the last step must fail");
		} catch (SQLException expected) {
		}
		assertEquals("0", returned("readRecord"));
		assertEquals("D", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='D''1'"));
	}

	@Test
	public void accountingDateIsReadAndOnlyMovedForward() throws Exception {
		TestEngine.engine();
		// Clearing Context and seeding a DBUtil built from the engine's DataSource and ILog gives
		// TdLogNoInfo's static methods a DBUtil to use.
		Context.clear();
		Context.seed(DBUtil.class, new DBUtil(Context.getInstance(DataSource.class), Context.getInstance(ILog.class)));
		assertEquals("20261217", TdLogNoInfo.getActDat());
		// The unchanged value and a value that is no calendar day must both be refused with
		// SQLException, leaving ACTDAT as it was read.
		for (String newDat : new String[] { "20261217", "20261332" }) {
			try {
				TdLogNoInfo.updActDat("20261217", newDat);
				fail("updActDat must refuse " + newDat);
			} catch (SQLException expected) {
			}
		}
		assertEquals("20261217", value("SELECT ACTDAT FROM PUBPLTINF"));
	}

	@Test
	public void logNoStaysWhenStoppedBeforeIssuingAny() throws Exception {
		TestEngine.engine();
		TdLogNoInfo info = new TdLogNoInfo();
		// The private ds field is set by reflection because the test builds TdLogNoInfo itself
		// instead of taking it from the engine.
		Field ds = TdLogNoInfo.class.getDeclaredField("ds");
		ds.setAccessible(true);
		ds.set(info, Context.getInstance(DataSource.class));
		info.setLogger(Context.getInstance(ILog.class));
		info.init();
		String logNo = value("SELECT LOGNO FROM PUBPLTINF");
		// Stopping right after init, with no number issued, must leave PUBPLTINF's LOGNO
		// unchanged.
		info.stopServer();
		assertEquals(logNo, value("SELECT LOGNO FROM PUBPLTINF"));
	}
}
