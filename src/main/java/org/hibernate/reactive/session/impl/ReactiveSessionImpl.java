/*
 * Wraps Hibernate Reactive's reactiveList so the query string, the time taken by the call and any
 * thrown error go to the current trace when trace_quarkus_hibernate_enabled is on.
 */
package org.hibernate.reactive.session.impl;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.hibernate.engine.spi.QueryParameters;

import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_2_10.WeaveConf;
import valvadex.util.DateUtil;

@Weaving
public class ReactiveSessionImpl {
	
    public  <T> CompletionStage<List<T>> reactiveList(String query, QueryParameters queryParameters) throws Throwable {
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
    	long stime = DateUtil.nanoToMillis();		
		try {
			// Timing stops when the CompletionStage is returned, not when it completes.
			return (CompletionStage<List<T>>) OriginMethod.callThrowable();
		} catch(Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if(WeaveConf.trace_quarkus_hibernate_enabled && ctx != null) {
				long etime = DateUtil.nanoToMillis();
				int elapsed = (int) (etime - stime);
				TxSql.sql(ctx, null, query, null, elapsed, t);
			}
		}
    } 
}
