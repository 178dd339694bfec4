package mirevel;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dom4j.Element;
import org.h2.tools.RunScript;

import mirevel.engine.AppEngine;
import mirevel.expr.ElementUtil;

/** The engine of the tests: H2 in memory with app/schema.sql, and src/test/resources/test.xml loaded. */
public class TestEngine {
	public static final String URL = "jdbc:h2:mem:test;MODE=DB2;DB_CLOSE_DELAY=-1";
	public static final String URL2 = "jdbc:h2:mem:second;MODE=DB2;DB_CLOSE_DELAY=-1";
	private static final Logger logger = Logger.getLogger("mirevel");
	private static final List<String> logged = new CopyOnWriteArrayList<String>();
	private static AppEngine engine;

	static {
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static synchronized AppEngine engine() throws Exception {
		if (engine == null) {
			Properties p = new Properties();
			p.setProperty("url", URL);
			p.setProperty("modules", "mirevel.engine.tags.db.TdDBModule");
			p.setProperty("datasources", "second");
			p.setProperty("second.url", URL2);
			for (String url : new String[] { URL, URL2 }) {
				try (Connection c = DriverManager.getConnection(url); Reader r = new FileReader("app/schema.sql")) {
					RunScript.execute(c, r);
				}
			}
			engine = new AppEngine(p);
			engine.load(new File("src/test/resources/test.xml"));
		}
		return engine;
	}

	/** Runs a transaction of test.xml on a request of the given ETF fields, such as "<BRNO>1</BRNO>". */
	public static Element run(String code, String fields) throws Exception {
		return ElementUtil.create(engine().run("test", code, "<ROOT>" + fields + "</ROOT>"));
	}

	/** The code that the atom named name returned last, as the engine logged it. */
	public static String returned(String name) {
		String mark = "." + name + "]返回[";
		for (int i = logged.size() - 1; i >= 0; i--) {
			String msg = logged.get(i);
			if (msg.contains(mark)) {
				return msg.substring(msg.indexOf(mark) + mark.length(), msg.length() - 1);
			}
		}
		return null;
	}

	/** The first column of the first row, null when there is none. */
	public static String value(String url, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static String value(String sql) throws Exception {
		return value(URL, sql);
	}
}
