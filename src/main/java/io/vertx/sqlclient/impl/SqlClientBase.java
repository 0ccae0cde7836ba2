/*
 * Times each plain and prepared query creation on the Vert.x SQL client and reports the SQL text,
 * elapsed milliseconds and any thrown error to the current trace. Both methods read the thread's
 * trace context, run the original method through OriginMethod, then record in finally so that
 * success and failure are both reported.
 */
package io.vertx.sqlclient.impl;

import io.vertx.sqlclient.PrepareOptions;
import io.vertx.sqlclient.PreparedQuery;
import io.vertx.sqlclient.Query;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.impl.command.CommandScheduler;

import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_2_10.WeaveConf;
import valvadex.util.DateUtil;

@Weaving
abstract public class SqlClientBase<C extends SqlClient> implements SqlClient, CommandScheduler {

	public Query<RowSet<Row>> query(String sql) {
		// Read before the call; with no active trace context nothing is recorded.
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
    	long stime = DateUtil.nanoToMillis();		
		try {
			return (Query<RowSet<Row>>) OriginMethod.call();
		} catch(Throwable thr) {
			t = thr;
			// Rethrown unchanged so callers see the original failure; t only feeds the trace
			// record.
			throw thr;
		} finally {
			if(WeaveConf.trace_vertx_sqlclient_enabled && ctx != null) {
				long etime = DateUtil.nanoToMillis();
				// The difference of two millisecond readings cast to int, e.g. 1000 to 1042 gives
				// 42.
				int elapsed = (int) (etime - stime);
				TxSql.sql(ctx, null, sql, null, elapsed, t);
			}

		}
	}

	@Override
	public PreparedQuery<RowSet<Row>> preparedQuery(String sql, PrepareOptions options) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
    	long stime = DateUtil.nanoToMillis();		
		try {
			return (PreparedQuery<RowSet<Row>>) OriginMethod.call();
		} catch(Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if(WeaveConf.trace_vertx_sqlclient_enabled && ctx != null) {
				long etime = DateUtil.nanoToMillis();
				int elapsed = (int) (etime - stime);
				TxSql.sql(ctx, null, sql, null, elapsed, t);
			}

		}
	}

}
