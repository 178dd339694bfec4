/*
 * Keeps a per-thread stack of parsed XML elements: begin seeds a fresh, empty Xml for the thread,
 * and push, which needs that seed, parses its text and places the element on top.
 */
package mirevel.engine.context;

import java.util.ArrayDeque;
import java.util.Deque;

import org.dom4j.DocumentException;
import org.dom4j.Element;

import mirevel.context.Context;
import mirevel.expr.ElementUtil;

/** The XML documents a transaction works on, as a stack. */
public class Xml {
	private final Deque<Element> stack = new ArrayDeque<Element>();

	public static void begin() {
		Context.seed(Xml.class, new Xml());
	}

	public static void push(String xml) {
		try {
			Context.getInstance(Xml.class).stack.push(ElementUtil.create(xml));
		} catch (DocumentException e) {
			// The parse failure is rethrown unchecked, so callers need no DocumentException
			// handling.
			throw new IllegalArgumentException(e);
		}
	}
}
