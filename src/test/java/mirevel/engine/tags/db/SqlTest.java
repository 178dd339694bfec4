package mirevel.engine.tags.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
		String s = sql("q", "SELECT * FROM ${T} WHERE X=#{X} AND N=#{N:INTEGER} AND D=#{D:DATE}").get();
		assertEquals("SELECT * FROM ACC WHERE X='O''K' AND N=42 AND D='2026-12-17'", s);
		try {
			sql("q", "SELECT #{MISSING}").get();
			fail("a node missing from the ETF must fail");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("MISSING"));
		}
	}

	@Test
	public void writerConfigWritesTheSqlsOfAContainer() {
		SqlContainer c = new SqlContainer();
		c.addSql(sql("a", "SELECT 1"));
		c.addSql(sql("b", "SELECT 2"));
		String xml = ToXML.write("sqls", c, new SqlWriterConfig()).asXML();
		assertEquals("<sqls><sql name=\"a\">SELECT 1</sql><sql name=\"b\">SELECT 2</sql></sqls>", xml);
	}
}
