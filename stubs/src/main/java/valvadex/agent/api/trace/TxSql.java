package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;

/** Stand-in for the valvadex agent: records SQL steps. */
public class TxSql {

	public static void sql(TraceContext ctx, String dbc, String sql, Object params, int elapsed, Throwable thr) {
		ctx.profile.add("SQL " + elapsed + "ms " + sql + (thr == null ? "" : " error=" + thr));
	}
}
