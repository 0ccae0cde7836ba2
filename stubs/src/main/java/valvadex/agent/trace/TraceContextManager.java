package valvadex.agent.trace;

/** Stand-in for the valvadex agent: the trace context of each thread. */
public class TraceContextManager {
	private static final ThreadLocal<TraceContext> local = new ThreadLocal<TraceContext>();

	public static TraceContext getLocalContext() {
		return local.get();
	}

	public static void attach(TraceContext ctx) {
		local.set(ctx);
	}
}
