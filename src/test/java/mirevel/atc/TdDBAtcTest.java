/*
 * Tests the DB atoms of test.xml: execSql on the default and the second data source, inserts from
 * the ETF and from groups, reads, updates, grouped queries, and commit and rollback. Each test
 * uses its own NODNO, DUMTLR or BRNO values. This matters because every test shares one in-memory
 * database that DB_CLOSE_DELAY=-1 keeps alive for the JVM's lifetime.
 */
package mirevel.atc;

import static mirevel.TestEngine.URL2;
import static mirevel.TestEngine.returned;
import static mirevel.TestEngine.run;
import static mirevel.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.List;

import org.dom4j.Element;
import org.junit.Test;

public class TdDBAtcTest {
	@Test
	public void execSqlOnTheDefaultAndOnANamedDataSource() throws Exception {
		run("execSql", "<NODNO>E1</NODNO>");
		assertEquals("E", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='E1'"));
		// URL2 is the data source named second, so finding the same row on both URLs shows that
		// the statement ran on each.
		assertEquals("E", value(URL2, "SELECT BRNO FROM PUBORGINF WHERE NODNO='E1'"));
	}

	@Test
	public void insertRecordFromTheEtfNeedsItsNotNullColumns() throws Exception {
		run("insertRecord", "<NODNO>I1</NODNO><BRNO>I</BRNO>");
		assertEquals("I", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='I1'"));
		// Without BRNO the insert is refused. The atom returns -1 instead of throwing, and no row
		// is written.
		run("insertRecord", "<NODNO>I2</NODNO>");
		assertEquals("-1", returned("InsertRecord"));
		assertNull(value("SELECT BRNO FROM PUBORGINF WHERE NODNO='I2'"));
	}

	@Test
	public void insertRecordFromAGroup() throws Exception {
		run("insertGroup", "<ORG><NODNO>G1</NODNO><BRNO>G</BRNO></ORG><ORG><NODNO>G2</NODNO><BRNO>G</BRNO></ORG>");
		assertEquals("2", value("SELECT COUNT(*) FROM PUBORGINF WHERE BRNO='G'"));
	}

	@Test
	public void insertRecordsInsertsTheRowOnce() throws Exception {
		run("insertRecords", "<BRNO>R</BRNO><DUMTLR>V9</DUMTLR>");
		assertEquals("0", returned("InsertRecords"));
		assertEquals("1", value("SELECT COUNT(*) FROM PUBDUMTLR WHERE DUMTLR='V9'"));
		try {
			// The seven-character BRNO is expected to exceed its column, so the insert throws
			// SQLException out of the transaction.
			run("insertRecords", "<BRNO>4419990</BRNO><DUMTLR>V8</DUMTLR>");
			fail("a BRNO too long for its column must fail the insert");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void readRecordPutsTheRowIntoTheEtf() throws Exception {
		assertEquals("深圳分行", run("readRecord", "<BRNO>441999</BRNO>").elementText("BRNAM"));
	}

	@Test
	public void updateRecordSetsTheColumnsOfTheEtf() throws Exception {
		run("updateRecord", "<NODNO>U1</NODNO><BRNO>NEW</BRNO>");
		assertEquals("NEW", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='U1'"));
		try {
			// As with insertRecords, the too-long BRNO must surface as SQLException instead of a
			// return code.
			run("updateRecord", "<NODNO>U2</NODNO><BRNO>4419990</BRNO>");
			fail("a BRNO too long for its column must fail the update");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void queryInGroupPutsTheRowsAndTheirNumber() throws Exception {
		Element etf = run("queryInGroup", "<BRNO>441999</BRNO>");
		// ORGNUM counts the ORG groups put into the ETF. Because the second group's NODNO is
		// checked, row order matters.
		assertEquals("2", etf.elementText("ORGNUM"));
		List<?> orgs = etf.elements("ORG");
		assertEquals("44102", ((Element) orgs.get(1)).elementText("NODNO"));
		// A branch with no rows gives ORGNUM 0, and QueryInGroup's last logged return code is 2.
		assertEquals("0", run("queryInGroup", "<BRNO>NONE</BRNO>").elementText("ORGNUM"));
		assertEquals("2", returned("QueryInGroup"));
	}

	@Test
	public void commitWorkAndRollBackWorkWithAndWithoutDb() throws Exception {
		try {
			run("commitWork", "");
			fail("the last step must fail");
		} catch (SQLException expected) {
		}
		// After the final failure, CW_A on the default source and CW_B on the second are absent
		// while CW_C remains on both. This shows that the rollback and the earlier commit each
		// reached both data sources.
		assertNull(value("SELECT BRNO FROM PUBORGINF WHERE NODNO='CW_A'"));
		assertEquals("C", value("SELECT BRNO FROM PUBORGINF WHERE NODNO='CW_C'"));
		assertNull(value(URL2, "SELECT BRNO FROM PUBORGINF WHERE NODNO='CW_B'"));
		assertEquals("C", value(URL2, "SELECT BRNO FROM PUBORGINF WHERE NODNO='CW_C'"));
	}
}
