/*
 * Serves an echo of the request body with status 200 on /rpc and 500 on every other path, then
 * checks that HttpRpcTransport.post returns the body on success and throws IOException on the
 * error status.
 */
package rpc2.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpRpcTransportTest {
	@Test
	public void postReturnsTheAnswerAndFailsOnAnHttpError() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = ("echo " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The body is sent with the 500 too, so the error must come from the status, not from
			// a missing answer.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/rpc") ? 200 : 500, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		String base = "http://localhost:" + http.getAddress().getPort();
		try {
			assertEquals("echo <call/>", new HttpRpcTransport(base + "/rpc").post("<call/>"));
			// This post must throw; fail() throws an AssertionError, which the IOException catch
			// does not swallow.
			new HttpRpcTransport(base + "/broken").post("<call/>");
			fail();
		} catch (IOException expected) {
		} finally {
			// stop(0) closes the server at once, on success or failure.
			http.stop(0);
		}
	}
}
