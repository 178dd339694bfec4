/*
 * Parses an XML string with dom4j and returns its root element, throwing DocumentException on
 * malformed input.
 */
package mirevel.expr;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ElementUtil {
	public static Element create(String xml) throws DocumentException {
		return DocumentHelper.parseText(xml).getRootElement();
	}
}
