/*
 * Turns objects into a dom4j element tree by handing each one to the first config object with a
 * public one-argument toXml method whose parameter type accepts it. write puts a fresh writer in a
 * thread-local for the length of the call, so the static ATTR, TEXT and WRITEALL helpers, when
 * called from inside a toXml method, act on that writer's current element. A toXml method marked
 * with Tag gets its own child element while it runs.
 */
package mirevel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import mirevel.annotations.Tag;

/** Writes objects as XML through writer configs: each object goes to its config's toXml(ItsType). */
public class ToXML {
	private static final ThreadLocal<ToXML> current = new ThreadLocal<ToXML>();
	private final Object[] configs;
	private Element element;

	private ToXML(Element root, Object[] configs) {
		this.element = root;
		this.configs = configs;
	}

	/** Writes o under a new root element. */
	public static Element write(String root, Object o, Object... configs) {
		ToXML w = new ToXML(DocumentHelper.createElement(root), configs);
		// Saving the outer writer and restoring it in finally lets write be called from inside a
		// toXml method without losing the enclosing writer.
		ToXML outer = current.get();
		current.set(w);
		try {
			w.writeOne(o);
			return w.element;
		} finally {
			current.set(outer);
		}
	}

	public static void ATTR(String name, String value) {
		if (value != null) {
			current.get().element.addAttribute(name, value);
		}
	}

	public static void TEXT(String text) {
		current.get().element.setText(text);
	}

	public static void WRITEALL(Collection c) {
		for (Object o : c) {
			current.get().writeOne(o);
		}
	}

	private void writeOne(Object o) {
		for (Object config : configs) {
			// Configs are tried in the order given, and the first matching method wins, so a
			// config placed earlier takes precedence for a type.
			for (Method m : config.getClass().getMethods()) {
				if (m.getName().equals("toXml") && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0].isInstance(o)) {
					invoke(config, m, o);
					return;
				}
			}
		}
		throw new IllegalArgumentException("没有对象的XML写法: " + o.getClass().getName());
	}

	private void invoke(Object config, Method m, Object o) {
		Element parent = element;
		Tag tag = m.getAnnotation(Tag.class);
		if (tag != null) {
			element = parent.addElement(tag.value());
		}
		try {
			m.invoke(config, o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} finally {
			// The parent is restored even when toXml throws, so later siblings are written at the
			// right level.
			element = parent;
		}
	}
}
