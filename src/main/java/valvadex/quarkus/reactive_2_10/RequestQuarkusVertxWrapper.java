/*
 * Adapts a Vert.x HttpServerRequest to the agent's Request interface so a transaction can be
 * started from it. Headers and parameters are read from the Vert.x request on first use and cached
 * in fields; empty header or parameter values are reported as null. Servlet-style attributes are
 * not supported: the attribute methods do nothing or return null.
 */
package valvadex.quarkus.reactive_2_10;

import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.net.SocketAddress;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valvadex.agent.api.trace.Request;
import valvadex.agent.api.util.IteratorEnumeration;

public class RequestQuarkusVertxWrapper implements Request{
	
	HttpServerRequest req;
	/**
	 * Filled lazily by prepareParameter; every parameter read calls it first.
	 */
	protected MultiMap params;
	MultiMap headers;
	public RequestQuarkusVertxWrapper(HttpServerRequest request) {
		this.req = request;
	}

	@Override
	public Enumeration getHeaderNames() {
		Set<String> names = req.headers().names();
		return new IteratorEnumeration(names.iterator());
	}
	
	@Override	
    public Enumeration getParameterNames() {
		prepareParameter();		
		return new IteratorEnumeration(params.names().iterator());
	}

	protected void prepareParameter() {
		if(params == null) {
			params = req.params();
			if(params == null) {
				// Every lookup on this map returns null or false and size is 0, so getParameter
				// always yields null through it.
				params = new MultiMap() {
					
					@Override
					public Iterator<Map.Entry<String, String>> iterator() {
						return null;
					}
					
					@Override
					public int size() {
						return 0;
					}
					
					@Override
					public MultiMap setAll(Map<String, String> headers) {
						return null;
					}
					
					@Override
					public MultiMap setAll(MultiMap map) {
						return null;
					}
					
					@Override
					public MultiMap set(CharSequence name, Iterable<CharSequence> values) {
						return null;
					}
					
					@Override
					public MultiMap set(String name, Iterable<String> values) {
						return null;
					}
					
					@Override
					public MultiMap set(CharSequence name, CharSequence value) {
						return null;
					}
					
					@Override
					public MultiMap set(String name, String value) {
						return null;
					}
					
					@Override
					public MultiMap remove(CharSequence name) {
						return null;
					}
					
					@Override
					public MultiMap remove(String name) {
						return null;
					}
					
					@Override
					public Set<String> names() {
						return null;
					}
					
					@Override
					public boolean isEmpty() {
						return false;
					}
					
					@Override
					public List<String> getAll(CharSequence name) {
						return null;
					}
					
					@Override
					public List<String> getAll(String name) {
						return null;
					}
					
					@Override
					public String get(CharSequence name) {
						return null;
					}
					
					@Override
					public String get(String name) {
						return null;
					}
					
					@Override
					public boolean contains(CharSequence name) {
						return false;
					}
					
					@Override
					public boolean contains(String name) {
						return false;
					}
					
					@Override
					public MultiMap clear() {
						return null;
					}
					
					@Override
					public MultiMap addAll(Map<String, String> headers) {
						return null;
					}
					
					@Override
					public MultiMap addAll(MultiMap map) {
						return null;
					}
					
					@Override
					public MultiMap add(CharSequence name, Iterable<CharSequence> values) {
						return null;
					}
					
					@Override
					public MultiMap add(String name, Iterable<String> values) {
						return null;
					}
					
					@Override
					public MultiMap add(CharSequence name, CharSequence value) {
						return null;
					}
					
					@Override
					public MultiMap add(String name, String value) {
						return null;
					}
				};
			}
		}
	}

	@Override
	public String getHeader(String key) {
		if(headers == null) {
			headers = req.headers();
		}
		String h = headers.get(key);
		// An empty string is treated as absent, e.g. a header sent as "X-A:" returns null.
		return h != null && h.length() != 0 ? h : null;
	}

	@Override
	public String getParameter(String key) {
		prepareParameter();
		String h = params.get(key);
		return h != null && h.length() != 0 ? h : null;
	}

	@Override
	public String getRequestURI() {
		// Vert.x uri() holds the path and query string, while getRequestURL below returns only the
		// path.
		return req.uri();
	}

	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(req.path());
	}

	@Override
	public String getMethod() {
		// The HTTP method name such as GET or POST.
		return req.method().name();
	}

	@Override
	public String getQueryString() {
		return req.query();
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	@Override
	public String getRemoteAddr() {
		SocketAddress addr = req.remoteAddress();
		return addr == null? "0.0.0.0": addr.host();
	}

	@Override
	public void setCharacterEncoding(String enc) {
		//do nothing
	}

	@Override
	public boolean isSupportAttr() {
		return false;
	}

	@Override
	public Object getAttribute(String key) {
		return null;
	}

	@Override
	public void setAttribute(String key, Object value) {
		//do nothing
	}

}
