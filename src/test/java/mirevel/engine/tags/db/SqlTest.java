/*
 * Tests Sql templates filled from the Msg held in Context. ${} inserts a value as it is, while #{}
 * writes a quoted literal, optionally typed. It also tests the writer config that turns a
 * SqlContainer into XML. Each test starts from a cleared Context seeded with one Msg.
 */
package mirevel.engine.tags.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

import mirevel.ToXML;
import mirevel.context.Context;
import mirevel.engine.context.Msg;

public class SqlTest {
	@Before
	public void seedMsg() throws Exception {
		Context.clear();
		Context.seed(Msg.class, new Msg("t", "<ROOT><T>ACC</T><X>O'K</X><N>42</N><D>20261217</D></ROOT>"));
	}

	private static Sql sql(String name, String text) {
		Sql sql = new Sql();
		sql.setName(name);
		sql.setSql(text);
		return sql;
	}

	@Test
	public void templatesTakeTheirValuesFromTheEtf() {
		String s = sql("q", "SELECT * FROM ${T} WHERE X=#{X} AND N=#{N:INTEGER} AND D=#{D:DATE} AND C=#{X:CHAR}").get();
		// Worked example: X is O'K, so #{X} and #{X:CHAR} both give 'O''K'. N is 42, and typed
		// INTEGER it stays unquoted. ${T} inserts ACC bare. D typed DATE becomes a quoted literal
		// with dashes.
		assertEquals("SELECT * FROM ACC WHERE X='O''K' AND N=42 AND D='2026-12-17' AND C='O''K'", s);
		try {
			sql("q", "SELECT #{X:INTEGER}").get();
			fail("a value typed INTEGER must be a number");
		} catch (NumberFormatException expected) {
		}
		try {
			// The failure message must name the node that is missing.
			sql("q", "SELECT #{MISSING}").get();
			fail("a node missing from the ETF must fail");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("MISSING"));
		}
	}

	@Test
	public void datesOfConcurrentTransactionsStayTheirOwn() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> dates = new ArrayList<Future<String>>();
		// 400 tasks on 4 threads each seed their own Msg and expect their own day back, cycling
		// from 10 through 28. A day read from another task's Msg returns wrong instead.
		for (int i = 0; i < 400; i++) {
			final String day = String.valueOf(10 + i % 19);
			dates.add(pool.submit(() -> {
				Context.seed(Msg.class, new Msg("t", "<ROOT><D>202612" + day + "</D></ROOT>"));
				return sql("d", "#{D:DATE}").get().equals("'2026-12-" + day + "'") ? day : "wrong";
			}));
		}
		for (int i = 0; i < 400; i++) {
			// Futures are checked in submit order against the same day formula used when they were
			// submitted.
			assertEquals(String.valueOf(10 + i % 19), dates.get(i).get());
		}
		pool.shutdown();
	}

	@Test
	public void writerConfigWritesTheSqlsOfAContainer() {
		SqlContainer c = new SqlContainer();
		c.addSql(sql("a", "SELECT 1"));
		c.addSql(sql("b", "SELECT 2"));
		String xml = ToXML.write("sqls", c, new SqlWriterConfig()).asXML();
		// Sqls are written in the order they were added, each as a sql element with its name
		// attribute and text.
		assertEquals("<sqls><sql name=\"a\">SELECT 1</sql><sql name=\"b\">SELECT 2</sql></sqls>", xml);
	}
}
