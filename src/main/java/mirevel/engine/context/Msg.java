/*
 * Holds one transaction's state: the request text is parsed once into the ETF root, and tmp values
 * last as long as this Msg does. The static methods reach the Msg seeded in Context for the
 * current thread, so they need AppEngine.run or an equivalent seed first.
 */
package mirevel.engine.context;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

import mirevel.context.Context;
import mirevel.expr.ElementUtil;

/** The message of one transaction: its application, request text, ETF root and tmp values. */
public class Msg {
	private final String appName;
	private final String request;
	private final Element etf;
	private final Map<String, Object> tmp = new HashMap<String, Object>();

	public Msg(String appName, String request) throws DocumentException {
		this.appName = appName;
		this.request = request;
		this.etf = ElementUtil.create(request);
	}

	private static Msg current() {
		return Context.getInstance(Msg.class);
	}

	public static String get(String path) {
		// A null path returns the raw request text. Any other path is evaluated as XPath against
		// the ETF root and yields the first match's text, or null when nothing matches.
		if (path == null) {
			return current().request;
		}
		Node node = peek().selectSingleNode(path);
		return node == null ? null : node.getText();
	}

	public static void setTmp(String name, Object value) {
		current().tmp.put(name, value);
	}

	public static Object getTmp(String name) {
		return current().tmp.get(name);
	}

	public static String getAppName() {
		return current().appName;
	}

	public static Element peek() {
		return current().etf;
	}

	public static void setChildValue(String name, String value) {
		Etf.setChildValue(name, value);
	}

	public static void dump() {
		Log.info("ETF: %s", Etf.dumpETF());
	}
}
