package valvadex.agent.api.weaving;

/** Stand-in for the valvadex agent: inside a woven method, the weaver replaces these calls by a call of the library's original body. */
public class OriginMethod {

	public static Object call() {
		throw new IllegalStateException("not woven");
	}

	public static Object callThrowable() throws Throwable {
		return call();
	}
}
