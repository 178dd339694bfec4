/*
 * Tests the general atoms of test.xml on the seeded tables: transaction init, journal insert and
 * update, virtual teller, application info, branch lookups, sleep and XML handling. BRANCH holds
 * the application class and branch that several of these transactions need.
 */
package mirevel.atc;

import static mirevel.TestEngine.returned;
import static mirevel.TestEngine.run;
import static mirevel.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.dom4j.Element;
import org.junit.Test;

public class TdatomTest {
	private static final String BRANCH = "<APLCLS>TLR</APLCLS><BRNO>441999</BRNO>";

	@Test
	public void initTransactionReadsTheBranchItsBusinessAndJournal() throws Exception {
		Element etf = run("init", BRANCH);
		assertEquals("MRV01", etf.elementText("SYSID"));
		assertEquals("20261217", etf.elementText("ACTDAT"));
		assertEquals("深圳分行", etf.elementText("BRNAM"));
		assertEquals("DEP01", etf.elementText("BUSTYP"));
		assertEquals("0", etf.elementText("MSTCHK"));
		// Without APLCLS the transaction still completes, but InitTransaction returns 1.
		run("init", "<BRNO>441999</BRNO>");
		assertEquals("1", returned("InitTransaction"));
	}

	@Test
	public void journalIsInsertedThenUpdatedWithExtraParasAsColumns() throws Exception {
		Element etf = run("updateJournal", BRANCH + "<ACTNO>J1</ACTNO><HLOGNO>H1</HLOGNO>");
		String row = "FROM PUBTXNJNL WHERE LOGNO='" + etf.elementText("LOGNO") + "'";
		// The request holds only ACTNO and HLOGNO, so TXNAMT and TTXNST must come from the
		// update's extra parameters, written as columns.
		assertEquals("J1 H1 12.50 H", value("SELECT ACTNO || ' ' || HLOGNO || ' ' || TXNAMT || ' ' || TTXNST " + row));
	}

	@Test
	public void getVirtualTellerOfTheBranchAndChannel() throws Exception {
		assertEquals("V001", run("virtualTeller", "<BRNO>441999</BRNO>").elementText("TLRID"));
		// A branch with no virtual teller makes GetVirtualTeller return 2 instead of throwing.
		run("virtualTeller", "<BRNO>441000</BRNO>");
		assertEquals("2", returned("GetVirtualTeller"));
	}

	@Test
	public void getAppInfoAnswersTheOneRowOrTwo() throws Exception {
		assertEquals("存款", run("appInfo", BRANCH + "<BUSTYP>DEP01</BUSTYP>").elementText("APLNAM"));
		assertEquals("0", returned("GetAppInfo"));
		// Adding BUSSUB still finds the same application name. An unknown BUSTYP returns 2.
		assertEquals("存款", run("appInfo", BRANCH + "<BUSTYP>DEP01</BUSTYP><BUSSUB>S1</BUSSUB>").elementText("APLNAM"));
		run("appInfo", BRANCH + "<BUSTYP>NONE</BUSTYP>");
		assertEquals("2", returned("GetAppInfo"));
	}

	@Test
	public void getBranchNoByNodeNoAndByTeller() throws Exception {
		assertEquals("441999", run("branchByNode", "<NodNo>44101</NodNo>").elementText("BrNo"));
		assertEquals("441999", run("branchByTeller", "<TlrId>T001</TlrId>").elementText("BrNo"));
		// Both a real teller and the branch's virtual teller resolve to the same branch number.
		assertEquals("441999", run("branchByTeller", "<TlrId>V001</TlrId>").elementText("BrNo"));
	}

	@Test
	public void sleepWaitsItsSeconds() throws Exception {
		long start = System.currentTimeMillis();
		run("sleep", "");
		// At least one second of wall-clock time must pass while the sleep transaction runs.
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void xmlNodeValueBeginXmlAndPinyinFromTheRequest() throws Exception {
		// TXNCOD is filled from the nested HEAD/CODE node of the request.
		Element etf = run("xml", "<HEAD><CODE>9001</CODE></HEAD>");
		assertEquals("9001", etf.elementText("TXNCOD"));
		assertEquals("0", returned("BeginXML"));
		assertEquals("zhang san ab", etf.elementText("PY"));
	}
}
