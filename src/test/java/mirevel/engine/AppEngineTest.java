/*
 * Tests the engine end to end: rollback of a failed transaction, commit after a called function,
 * foreach over rows, load failure on a bad file, log-number issuing, and the DB interceptor under
 * a Weld container.
 */
package mirevel.engine;

import static mirevel.TestEngine.engine;
import static mirevel.TestEngine.run;
import static mirevel.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.SQLException;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class AppEngineTest {
	@Test
	public void failedTransactionIsRolledBack() throws Exception {
		try {
			// The row inserted before the failing step must be gone afterwards, because the whole
			// transaction is rolled back.
			run("addOrgThenFail", "<NODNO>R1</NODNO><BRNO>441999</BRNO>");
			fail("GetBranchNoByNodeNo must fail on an unknown node");
		} catch (SQLException expected) {
		}
		assertNull(value("SELECT BRNO FROM PUBORGINF WHERE NODNO='R1'"));
	}

	@Test
	public void actionCallsAFunctionAndTheEndedTransactionIsCommitted() throws Exception {
		run("callFunction", "<NODNO>F1</NODNO>");
		assertEquals("F", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='F1'"));
	}

	@Test
	public void foreachRunsItsStepsOnceARowWithTheRowInTheEtf() throws Exception {
		run("tellersOfBranch", "<BRNO>441999</BRNO>");
		// Both teller rows of the branch must end up in CIMTLRTBL, one written per row the foreach
		// walks.
		assertEquals("2", value("SELECT COUNT(*) FROM CIMTLRTBL WHERE TLRID IN ('44101', '44102') AND BKNO='441999'"));
	}

	@Test
	public void paraNamingNoSqlFailsLoading() throws Exception {
		try {
			// This loads bad.xml into the shared engine. The failure must be an
			// IllegalStateException whose message contains undefined.
			engine().load(new File("src/test/resources/bad.xml"));
			fail("an undefined sql must fail loading");
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage().contains("undefined"));
		}
	}

	@Test
	public void getLogNoGetsItsLogNoInfoMadeByTheEngine() throws Exception {
		String first = run("logNo", "").elementText("LOGNO");
		String second = run("logNo", "").elementText("LOGNO");
		assertEquals(14, first.length());
		// Log numbers have 14 digits, and two runs in a row must receive consecutive values.
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));
	}

	/**
	 * Bean whose DB-annotated method inserts a row through the engine's DB helper and then throws
	 * when fail is true. This makes DBInterceptor's commit and rollback visible in the database.
	 */
	public static class Work {
		@DB
		public void addOrg(String nodno, boolean fail) throws SQLException {
			mirevel.engine.context.DB.execUpdate("INSERT INTO PUBORGINF(NODNO, BRNO) VALUES('" + nodno + "', 'W')");
			if (fail) {
				throw new SQLException("fail");
			}
		}
	}

	@Test
	public void dbInterceptorCommitsOnReturnAndRollsBackOnThrow() throws Exception {
		// engine() runs first so that the shared database and engine exist before the interceptor
		// is used.
		engine();
		// With discovery off, Weld knows only Work and DBInterceptor, and the interceptor is
		// enabled explicitly.
		try (WeldContainer weld = new Weld().disableDiscovery().beanClasses(Work.class, DBInterceptor.class)
				.interceptors(DBInterceptor.class).initialize()) {
			Work work = weld.select(Work.class).get();
			work.addOrg("W1", false);
			try {
				work.addOrg("W2", true);
				fail("the bean's exception must pass");
			} catch (SQLException expected) {
			}
		}
		// W1 was committed when addOrg returned, and W2 was rolled back when it threw.
		assertEquals("W", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='W1'"));
		assertNull(value("SELECT BRNO FROM PUBORGINF WHERE NODNO='W2'"));
	}
}
