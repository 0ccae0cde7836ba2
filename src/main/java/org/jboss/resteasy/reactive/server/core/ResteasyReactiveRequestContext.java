/*
 * Starts and ends an HTTP transaction around RESTEasy Reactive request processing, which can run
 * in several passes over the handler chain. A pass with no stored context wraps the Vert.x request
 * and response and starts a transaction; a pass that has one reattaches it to the current thread;
 * once position reaches the end of handlers the transaction is ended and the field cleared.
 */
package org.jboss.resteasy.reactive.server.core;

import io.quarkus.resteasy.reactive.server.runtime.QuarkusResteasyReactiveRequestContext;

import org.jboss.resteasy.reactive.common.core.AbstractResteasyReactiveContext;
import org.jboss.resteasy.reactive.server.spi.ServerHttpRequest;
import org.jboss.resteasy.reactive.server.spi.ServerHttpResponse;
import org.jboss.resteasy.reactive.server.spi.ServerRestHandler;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_2_10.RequestQuarkusVertxWrapper;
import valvadex.quarkus.reactive_2_10.ResponseQuarkusVertxWrapper;

@Weaving
public abstract class ResteasyReactiveRequestContext extends AbstractResteasyReactiveContext<ResteasyReactiveRequestContext, ServerRestHandler>{
	
	/**
	 * Stored on the request object so later passes continue the same transaction instead of
	 * starting a new one.
	 */
	TraceContext ctx;
	//Needed to satisfy the parent class constructor.
	public ResteasyReactiveRequestContext(){
		super(null,null,null);
	}
	public void run(){
		Throwable t=null;
		try{
			if(ctx==null){
				if(serverRequest()!=null && serverResponse()!=null){
					
				    QuarkusResteasyReactiveRequestContext req=(QuarkusResteasyReactiveRequestContext)serverRequest();
					QuarkusResteasyReactiveRequestContext res=(QuarkusResteasyReactiveRequestContext)serverResponse();
					 
					RequestQuarkusVertxWrapper request=new RequestQuarkusVertxWrapper(req.vertxServerRequest());
					ResponseQuarkusVertxWrapper response=new ResponseQuarkusVertxWrapper(res.vertxServerResponse());
					ctx=TxTrace.startHttpTx(request, response);
				}
			}else{
				TraceContextManager.attach(ctx);
			}
		}catch(Throwable tt){
				// Setup failures are only logged, so the request still runs through super.run().
				Logger.println("quarkus-reactive",tt);
		}
		try{
			super.run();
		}catch(Throwable thr){
			t=thr;
			throw thr;
		}finally{
			
			// Ending only after the last handler keeps a pass that stops midway from closing the
			// transaction early.
			if(position>=handlers.length){
				TxTrace.endHttpTx(ctx, t);
				ctx=null;
			}
		}
	}
	
	abstract public ServerHttpRequest serverRequest();
	abstract public ServerHttpResponse serverResponse();
	

}
