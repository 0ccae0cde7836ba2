package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

/** Stand-in for the valvadex agent: starts and ends HTTP transactions; an ended one is printed to standard output. */
public class TxTrace {

	public static TraceContext startHttpTx(Request request, Response response) {
		TraceContext ctx = new TraceContext();
		ctx.method = request.getMethod();
		ctx.uri = request.getRequestURI();
		ctx.response = response;
		TraceContextManager.attach(ctx);
		return ctx;
	}

	public static void endHttpTx(TraceContext ctx, Throwable thr) {
		if (ctx == null) {
			return;
		}
		StringBuilder out = new StringBuilder("[valvadex] TX " + ctx.method + " " + ctx.uri + " " + ctx.response.getStatus() + " "
				+ ctx.getElapsedTime() + "ms" + (thr == null ? "" : " error=" + thr) + "\n");
		for (Object step : ctx.profile) {
			out.append("[valvadex]   ").append(step).append('\n');
		}
		System.out.print(out);
		TraceContextManager.attach(null);
	}
}
