/*
 * Stand-in of the core host system, which can't be had here: a plain HTTP server on 127.0.0.1
 * that answers each ETF POSTed to it with a host log number it counts up (HLOGNO) and HRSPCD 000000,
 * or with the error code HRSPCD HE0001 when the ETF has no TXNCOD.
 * Run: java stubs/HostStandIn.java PORT
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

public class HostStandIn {
	private static final AtomicLong logNo = new AtomicLong();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer(exchange.getRequestBody()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	private static String answer(InputStream etf) throws IOException {
		try {
			if (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(etf)
					.getElementsByTagName("TXNCOD").getLength() == 0) {
				return "<ROOT><HRSPCD>HE0001</HRSPCD></ROOT>";
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		return "<ROOT><HLOGNO>" + logNo.incrementAndGet() + "</HLOGNO><HRSPCD>000000</HRSPCD></ROOT>";
	}
}
