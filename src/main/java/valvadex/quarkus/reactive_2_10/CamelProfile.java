/*
 * Reads and writes tracing data carried in Camel message headers. receiveCamelHeader copies
 * incoming headers into a string map, can record them as a message step on the trace, and with
 * multi-trace on takes the caller's ids from them and assigns a sampled mtid. sendCamelHeader puts
 * the current trace's ids into outgoing headers. A shared bounded map counts receipts per mtid so
 * an id is cleared once it passes trace_consumer_mtid_limit.
 */
package valvadex.quarkus.reactive_2_10;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import valvadex.agent.Logger;
import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;
import valvadex.util.HashUtil;
import valvadex.util.KeyGen;
import valvadex.util.LongIntLinkedMap;
import valvadex.util.StringUtil;

public class CamelProfile {
	public static void receiveCamelHeader(TraceContext ctx, Map<String,Object> _headers){
		if(ctx == null){
			return;
		}
		// With neither feature on, the header copy below would have no use.
		if(!WeaveConf.trace_camel_header_enabled && !ConfMTrace.mtrace_enabled){
			return;
		}
		// Values are stored as strings; an entry whose conversion throws is stored as "null"
		// instead of stopping the copy.
		Map<String,Object> mapHeader = new HashMap<String,Object>();
		if(_headers != null){
			for(Map.Entry<String, Object> p : _headers.entrySet()){
				try{
					if(p == null){
						continue;
					}
					String key = p.getKey();
					if(p.getValue() == null){
						continue;
					}
					String value = p.getValue().toString();
					if(value.length() > 1024){
						value = value.substring(0,1023);
					}
					mapHeader.put(key, value);
				}catch(Exception e){
					mapHeader.put(p.getKey(), "null");
				}
			}
		}
		if(WeaveConf.trace_camel_header_enabled){
		int start_time = ctx.getElapsedTime();
		int hash = HashUtil.hash("CAMEL-HEADERS");
		DataTextAgent.MESSAGE.add(hash, "CAMEL-HEADERS");
		MessageStep step = new MessageStep();
		step.hash = hash;
		step.start_time = start_time;
		
		StringBuilder vb = new StringBuilder();
		Iterator<String> itr = mapHeader.keySet().iterator();		
		while (itr.hasNext()) {
			String key=itr.next();
			vb.append(key).append("=");
			// Keys on the ignore list keep their name, but their value is written as "#".
			if(!ConfTrace.trace_http_header_ignore_keys.hasKey(key)){
				if(mapHeader.get(key)!=null)
					vb.append(StringUtil.limiting(mapHeader.get(key).toString(), 1024)).append("\n");
			}else{
				vb.append("#").append("\n");
			}
		}	

		step.desc = vb.toString();
		ctx.profile.add(step);
		}
		
		if(ConfMTrace.mtrace_enabled){
			// The caller transaction and spec values are only read when a caller POID header is
			// present.
			if(mapHeader.get(ConfMTrace._trace_mtrace_poid_key) != null){
				String poid = mapHeader.get(ConfMTrace._trace_mtrace_poid_key).toString();
				if(poid != null){
					ctx.setCallerPOID(poid);
					if(ConfMTrace.mtid_mtrace_enabled){
						if(mapHeader.get(ConfMTrace._trace_mtrace_caller_key) != null){
							String mstt = mapHeader.get(ConfMTrace._trace_mtrace_caller_key).toString();
							if(mstt != null){
								ctx.setTransferMTID_CALLERTX(mstt);
							}
						}
					}
					if(ConfMTrace.stat_mtrace_enabled){
						if(mapHeader.get(ConfMTrace._trace_mtrace_spec_key1) != null){
							String val = mapHeader.get(ConfMTrace._trace_mtrace_spec_key1).toString();
							if(val != null && val.length() > 0){
								ctx.setTransferSPEC_URL1(val);
							}
						}
					}
				}
			}
			if(ConfMTrace._custom_trace_header_enabled){
				if(mapHeader.get(ConfMTrace.custom_trace_header_key) != null){
					String custid = mapHeader.get(ConfMTrace.custom_trace_header_key).toString();
					if(custid != null){
						ctx.customTrace(custid);
					}
				}
			}
			
			
			// The mtid is created once per context; later receipts reuse it.
			if(ctx.mtid_build_checked == false){
				ctx.mtid=createId();
				ctx.mtid_build_checked = true;
			}
			int cnt = ignoreMtraceMap.get(ctx.mtid);
			// With the default limit of 50, a stored count of 51 clears the mtid and returns
			// without passing 1 to add.
			if(cnt>WeaveConf.trace_consumer_mtid_limit){
				ctx.mtid=0;
				return;
			}
			ignoreMtraceMap.add(ctx.mtid, 1);
		}
	}
	
	/**
	 * Shared by every receive call; setMax(50000) bounds how many ids it keeps.
	 */
	static LongIntLinkedMap  ignoreMtraceMap = new LongIntLinkedMap().setMax(50000);
	
	/**
	 * Returns 0 when sampling is off or the id is not sampled, otherwise a new key.
	 */
	static long createId() {
		if(ConfMTrace.mtrace_rate <= 0) {
			return 0;
		}
		if(ConfMTrace.mtrace_alltx_enabled) {
			return KeyGen.next();
		} else {
			long next = KeyGen.next();
			// Takes two digits of the key, 0 to 99: next = 123456 gives 1234 % 100 = 34, kept when
			// mtrace_rate is 50, dropped at 30.
			if (Math.abs(next / 100 % 100) < ConfMTrace.mtrace_rate) {
				return next;
			}
			return 0;
		}
	}


	public static long sendCamelHeader(Map<String, Object> headers) {
		long stepId = 0;
		try {
			if(ConfMTrace.mtrace_enabled){
				TraceContext ctx = TraceContextManager.getLocalContext();
				if(ctx != null){
					headers.put(ConfMTrace._trace_mtrace_poid_key, TraceContext.transferPOID());
					if(ConfMTrace.stat_mtrace_enabled){
						headers.put(ConfMTrace._trace_mtrace_spec_key1, ctx.transferSPEC_URL1());
					}
						
					// A caller step id is only issued when this context holds a sampled mtid.
					if(ConfMTrace.mtid_mtrace_enabled && (ctx.mtid != 0)){
						stepId = TraceContext.getNextCallerStepId();
						headers.put(ConfMTrace._trace_mtrace_caller_key, ctx.transferMTID_CALLERTX(stepId));
					}
						
					
				}
			}
		}catch(Throwable e){
			// Any failure, including null headers, is logged, and the step id set so far is
			// returned.
			Logger.println("Camel-Seda", 10, e);
		}
		return stepId;
		
	}
}
