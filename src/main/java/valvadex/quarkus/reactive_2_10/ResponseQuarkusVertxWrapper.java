/*
 * Adapts a Vert.x HttpServerResponse to the agent's Response interface for reading status and
 * headers; its actions that would send output return false.
 */
package valvadex.quarkus.reactive_2_10;

import io.vertx.core.http.HttpServerResponse;

import valvadex.agent.api.trace.Response;

public class ResponseQuarkusVertxWrapper implements Response{

	private HttpServerResponse resp;
	
	public ResponseQuarkusVertxWrapper(HttpServerResponse resp) {
		this.resp = resp;
	}

	@Override
	public int getStatus() {
		// A status read that throws is reported as 0 rather than failing the trace.
		try {
			return resp.getStatusCode();
		}catch(Throwable e) {
			return 0;
		}
	}

	@Override
	public String getHeader(String key) {
		return resp.headers().get(key);
	}

	@Override
	public boolean setNewClientCookie(long wclientid) {
		// false signals that no cookie was set.
		return false;
	}

	@Override
	public boolean sendRedirect(String url) {
		return false;
	}

	@Override
	public boolean sendMessage(String message) {
		return false;
	}

	@Override
	public boolean sendHtml(String html) {
		return false;
	}

}
