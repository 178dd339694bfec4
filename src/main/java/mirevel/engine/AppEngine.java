/*
 * Builds the shared prototype from settings: a logger, a default DataSource, one DataSource for
 * each name in datasources, an empty list of transaction handler classes, and the engine itself.
 * Modules are created next, with TpelModule first, and each module's BeforeConfig methods run
 * after all modules exist. load lets every module's ConfigCTLParser methods add rules to a fresh
 * parser, parses the application XML, and registers the result by name if no errors were recorded.
 * run gives each call a cleared thread context with its own Msg and handler chain, firing START
 * first and then END or EXCEPTION.
 */
package mirevel.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSourceFactory;

import mirevel.annotations.BeforeConfig;
import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.engine.context.Err;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Msg;
import mirevel.engine.handler.TranEvent;
import mirevel.engine.handler.TranHandlerChain;
import mirevel.engine.tpel.TdApplication;
import mirevel.engine.tpel.TdTransaction;
import mirevel.log.ILog;
import mirevel.log.JdkLog;
import mirevel.parser.DigestParserBuilder;

/** Starts the engine from its settings, loads applications and runs their transactions. */
public class AppEngine {
	private final List<Object> modules = new ArrayList<Object>();
	private final Map<String, TdApplication> apps = new ConcurrentHashMap<String, TdApplication>();

	public AppEngine(Properties settings) throws Exception {
		DynObject prototype = Context.getPrototype();
		prototype.setInstance(ILog.class, new JdkLog());
		// The default DataSource reads the top-level settings as a whole, so dbcp2 keys such as
		// url and username appear without a prefix.
		prototype.setInstance(DataSource.class, BasicDataSourceFactory.createDataSource(settings));
		for (String name : names(settings, "datasources")) {
			// Example: datasources = a, b builds DataSources from the a.* and b.* keys with the
			// prefix stripped, stored under the names a and b.
			prototype.setInstance(name, BasicDataSourceFactory.createDataSource(prefixed(settings, name + ".")));
		}
		// Each TranHandlerChain creates one instance of every class in this list per transaction,
		// in list order.
		prototype.setInstance("tranHandler", new ArrayList<Class>());
		prototype.setInstance(AppEngine.class, this);
		modules.add(new TpelModule());
		for (String module : names(settings, "modules")) {
			modules.add(Class.forName(module).newInstance());
		}
		for (Object module : modules) {
			invokeAll(module, BeforeConfig.class);
		}
	}

	private static String[] names(Properties settings, String key) {
		String value = settings.getProperty(key, "").trim();
		// Example: " x , y " trims to "x , y" and splits into x and y; a missing or blank key
		// yields no names instead of one empty name.
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	private static Properties prefixed(Properties settings, String prefix) {
		Properties p = new Properties();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				p.setProperty(key.substring(prefix.length()), settings.getProperty(key));
			}
		}
		return p;
	}

	private static void invokeAll(Object module, Class<? extends Annotation> marker, Object... args) throws Exception {
		for (Method m : module.getClass().getMethods()) {
			if (m.isAnnotationPresent(marker)) {
				// Every public method carrying the marker, inherited ones included, is called with
				// the same args, so its parameters must fit them.
				m.invoke(module, args);
			}
		}
	}

	public TdApplication load(File xml) throws Exception {
		DigestParserBuilder builder = new DigestParserBuilder();
		for (Object module : modules) {
			invokeAll(module, TpelModule.ConfigCTLParser.class, builder);
		}
		// Err keeps one static list across calls, so clearing it first keeps errors from earlier
		// work out of this load's check.
		Err.takeErrors();
		TdApplication app = (TdApplication) builder.parse(xml);
		List<String> errors = Err.takeErrors();
		if (!errors.isEmpty()) {
			throw new IllegalStateException("应用配置有误: " + errors);
		}
		apps.put(app.getName(), app);
		return app;
	}

	public TdApplication getApp(String name) {
		return apps.get(name);
	}

	/** Runs the transaction code of app on the request and answers the ETF. */
	public String run(String app, String code, String request) throws Exception {
		// Drops seeds left by an earlier transaction on this thread, so the Msg, chain and
		// exception of that run do not carry over.
		Context.clear();
		TdTransaction transaction = getApp(app).getTransaction(code);
		Context.seed(Msg.class, new Msg(app, request));
		TranHandlerChain chain = new TranHandlerChain();
		Context.seed(TranHandlerChain.class, chain);
		chain.fire(TranEvent.EVENT.START);
		try {
			transaction.run();
			chain.fire(TranEvent.EVENT.END);
		} catch (Exception e) {
			// The exception is seeded so that handlers can read it through Context in
			// handleException; it is rethrown after the chain has run.
			Context.seed(Exception.class, e);
			chain.fire(TranEvent.EVENT.EXCEPTION);
			throw e;
		}
		// The answer is the ETF of the Msg seeded above, as the transaction left it.
		return Etf.dumpETF();
	}

	/** engine.properties application.xml transaction-code request.xml: prints the answer ETF. */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		AppEngine engine = new AppEngine(settings);
		TdApplication app = engine.load(new File(args[1]));
		String request = new String(Files.readAllBytes(Paths.get(args[3])), "UTF-8");
		System.out.println(engine.run(app.getName(), args[2], request));
	}
}
