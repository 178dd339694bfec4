/*
 * Reads and writes the ETF, the root element of the current Msg. Single values are direct children
 * addressed by name, and query rows are copied in as children.
 */
package mirevel.engine.context;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class Etf {
	public static void setChildValue(String name, String value) {
		// Only the first child with this name is updated; if none exists, a new one is appended.
		Element child = Msg.peek().element(name);
		if (child == null) {
			child = Msg.peek().addElement(name);
		}
		child.setText(value);
	}

	public static String getChildValue(String name) {
		// Yields null when no such child exists; otherwise it yields the child's text, which may
		// be empty.
		return Msg.peek().elementText(name);
	}

	public static void insert2Etf(Map row) {
		for (Object o : row.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			// Null values are skipped, so any existing child keeps its text.
			if (e.getValue() != null) {
				setChildValue(e.getKey().toString(), e.getValue().toString());
			}
		}
	}

	public static void insert2Etf(String name, List rows) {
		for (Object row : rows) {
			// Each row appends a new element named name, so two rows give two sibling records;
			// null column values become empty text.
			Element record = Msg.peek().addElement(name);
			for (Object o : ((Map) row).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				record.addElement(e.getKey().toString()).setText(e.getValue() == null ? "" : e.getValue().toString());
			}
		}
	}

	public static String dumpETF() {
		return Msg.peek().asXML();
	}
}
