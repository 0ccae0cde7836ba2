/*
 * Starts a Vert.x HTTP server on a free port, sends it one raw HTTP request over a socket, and
 * checks what RequestQuarkusVertxWrapper reports inside the handler. The handler completes a
 * future that the test thread waits on. Expected results: an empty header reads as null, and
 * method, query string and client address come back as sent.
 */
package valvadex.quarkus.reactive_2_10;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;

class RequestQuarkusVertxWrapperTest {

	@Test
	void readsAVertxRequest() throws Exception {
		Vertx vertx = Vertx.vertx();
		CompletableFuture<List<String>> seen = new CompletableFuture<List<String>>();
		HttpServer server = vertx.createHttpServer().requestHandler(req -> {
			RequestQuarkusVertxWrapper request = new RequestQuarkusVertxWrapper(req);
			seen.complete(Arrays.asList(request.getHeader("X-Empty"), request.getMethod(), request.getQueryString(), request.getRemoteAddr()));
			req.response().end();
		}).listen(0).toCompletionStage().toCompletableFuture().get();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (Socket socket = new Socket(loopback, server.actualPort())) {
			// Written as raw bytes so the empty X-Empty header reaches the server exactly as
			// given.
			socket.getOutputStream().write("GET /p?a=1 HTTP/1.1\r\nHost: localhost\r\nX-Empty:\r\n\r\n".getBytes());
			// The handler completes the future on a Vert.x thread, so the test waits up to 10 s
			// for it.
			assertEquals(Arrays.asList(null, "GET", "a=1", loopback.getHostAddress()), seen.get(10, TimeUnit.SECONDS));
		} finally {
			vertx.close();
		}
	}
}
