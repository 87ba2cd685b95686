/*
 * Serves fixed HTTP answers from a real JDK HttpServer so the app's network code can run against
 * it in tests. The constructor binds the port, retrying while it is busy, and routes every path to
 * handle. handle records each request, then looks up the body that answer stored for that path.
 * Both collections are concurrent because the server's thread writes to them while the test thread
 * reads.
 */
package com.renrevik.everyday;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test's own server on 127.0.0.1:8765, where the app's URL settings point. Each path answers what
 * the test gave it; every request is kept as "METHOD path?query body". Close it after the test.
 */
public final class TestServer implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public TestServer() throws IOException, InterruptedException {
		HttpServer bound = null;
		// Another test JVM may still hold the port for a moment.
		for (int i = 0; bound == null; i++) {
			try {
				// A backlog of 0 lets the system choose its default queue length.
				bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
			} catch (BindException e) {
				// Gives up after 600 failed binds, about 120 s at 200 ms each, and rethrows the
				// last BindException.
				if (i == 600) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		server = bound;
		server.createContext("/", this::handle);
		server.start();
	}

	/** Answers GET, POST and HEAD of the path (without query) with the body; HEAD sends its length. */
	public TestServer answer(String path, String body) {
		answers.put(path, body);
		return this;
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		// Reads the whole request body before responding; for GET it is empty.
		in.transferTo(request);
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
				+ (query == null ? "" : "?" + query) + " " + request.toString(StandardCharsets.UTF_8));
		// The lookup uses the path alone, so a query string never selects a different answer; an
		// unknown path gets 404 with no body.
		String body = answers.get(exchange.getRequestURI().getPath());
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			// A length of -1 means no body follows, as HEAD requires; the Content-Length header
			// set above still reports the answer's size.
			exchange.sendResponseHeaders(body == null ? 404 : 200, -1);
		} else {
			// An empty body must be sent as -1, because a length of 0 in sendResponseHeaders means
			// a chunked body of any length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	@Override
	public void close() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress, and
		// frees the port for the next test.
		server.stop(0);
	}
}
