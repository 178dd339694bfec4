/*
 * Tests the host-call atoms against an HTTP server started once on port 18091 from the HostStandIn
 * class. Atom return codes are read back from the engine log through TestEngine.returned. The
 * tests cover a successful call and its journal update, a host that can't be reached, an undefined
 * channel, and the local auth check on two inputs.
 */
package mirevel.atc;

import static mirevel.TestEngine.returned;
import static mirevel.TestEngine.run;
import static mirevel.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class CallHostTest {
	private static final String REQUEST = "<TXNCOD>8001</TXNCOD><APLCLS>TLR</APLCLS><BRNO>441999</BRNO>";

	@BeforeClass
	public static void startHost() throws Exception {
		// Reflection is used because HostStandIn is in the default package, which a named package
		// can't import. Its main returns once HttpServer.start has run, leaving the server serving
		// the later tests.
		Class.forName("HostStandIn").getMethod("main", String[].class).invoke(null, (Object) new String[] { "18091" });
	}

	@Test
	public void callHostAccTakesTheHostsAnswerAndUpdatesTheJournal() throws Exception {
		Element etf = run("host", REQUEST);
		assertEquals("0", returned("CallHostAcc"));
		assertEquals("000000", etf.elementText("RSPCOD"));
		assertEquals("S", etf.elementText("TXNSTS"));
		assertEquals("000000", etf.elementText("HRSPCD"));
		assertNotNull(etf.elementText("HLOGNO"));
		String logNo = etf.elementText("LOGNO");
		// Concatenating both status columns lets one query check that the journal's local and host
		// statuses are both S.
		assertEquals("SS", value("SELECT TXNSTS || HTXNST FROM PUBTXNJNL WHERE LOGNO='" + logNo + "'"));
	}

	@Test
	public void workBeforeAFailedCallStaysCommitted() throws Exception {
		try {
			run("hostDown", REQUEST + "<ACTNO>DOWN1</ACTNO>");
			fail("a host that can't be reached must fail the transaction");
		} catch (IOException expected) {
		}
		// The journal row for DOWN1 still exists with a null TXNSTS, so the work done before the
		// failed call stays committed.
		assertEquals("1", value("SELECT COUNT(*) FROM PUBTXNJNL WHERE ACTNO='DOWN1' AND TXNSTS IS NULL"));
	}

	@Test
	public void undefinedChannelAnswersMinusOne() throws Exception {
		Element etf = run("noChannel", REQUEST);
		assertEquals("-1", returned("CallHostAcc"));
		assertEquals("X", etf.elementText("TXNSTS"));
	}

	@Test
	public void checkLocalAuthPacksTheReasonsWhenTheTypeIsNotA() throws Exception {
		Element etf = run("auth", "<TIATyp>L</TIATyp>");
		assertEquals("-9", returned("CheckLocalAuth"));
		assertEquals("000031", etf.elementText("RspCod"));
		assertTrue(etf.elementText("BillText").startsWith("0081SCD01M1    120060"));
		// With no TIATyp, BillText is absent and the last logged return of CheckLocalAuth is -1.
		assertNull(run("auth", "").elementText("BillText"));
		assertEquals("-1", returned("CheckLocalAuth"));
	}
}
