package common.Credits;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A loopback HTTP server for one test class: it keeps every "req" the app's Activator posts and
 * answers as the activation server's refusals do ("no new mail", "unknown", "logged"); a receipt
 * ("json:") gets the answer given to the constructor. Activator reads activation.url once, so
 * {@link #start} must run before Activator is first used in the JVM.
 */
class RecordingServer {
	private final String receiptAnswer;
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	RecordingServer(String receiptAnswer) {
		this.receiptAnswer = receiptAnswer;
	}

	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;)
						body.write(b, 0, n);
					String req = "";
					for (String pair : body.toString("ISO-8859-1").split("&"))
						if (pair.startsWith("req="))
							req = URLDecoder.decode(pair.substring(4), "UTF-8");
					synchronized (requests) {
						requests.add(req);
					}
					String answer = req.startsWith("json:") ? receiptAnswer
							: req.startsWith("mail:") ? "no new mail"
							: req.startsWith("Please:") || req.startsWith("Ask:") ? "unknown" : "logged";
					byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		System.setProperty("activation.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/SolverLog");
	}

	void stop() {
		if (server != null)
			server.stop(0);
	}

	/** Waits up to ms for a request that starts with prefix and contains part; null if none came. */
	String waitFor(String prefix, String part, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (requests) {
				for (String r : requests)
					if (r.startsWith(prefix) && r.contains(part))
						return r;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
