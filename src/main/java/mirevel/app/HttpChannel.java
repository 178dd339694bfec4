/*
 * Exchanges the current transaction's ETF with a remote service over HTTP. The whole ETF is
 * serialized and posted to url as UTF-8 XML. The reply is then parsed, and each direct child of
 * its root is written into the ETF by element name, which replaces the text of an existing child
 * or adds a new one.
 */
package mirevel.app;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Element;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import mirevel.engine.context.Etf;
import mirevel.expr.ElementUtil;

/** POSTs the ETF to url and sets each child of the answer's root into the ETF. */
public class HttpChannel implements IChannel {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void run() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(Etf.dumpETF().getBytes(Charsets.UTF_8));
		}
		String answer;
		// For an error status, getInputStream throws, so the ETF is left unchanged.
		try (InputStream in = conn.getInputStream()) {
			answer = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
		}
		for (Object o : ElementUtil.create(answer).elements()) {
			Element child = (Element) o;
			// Only the child's own text is kept; the child's attributes are not copied.
			Etf.setChildValue(child.getName(), child.getText());
		}
	}
}
