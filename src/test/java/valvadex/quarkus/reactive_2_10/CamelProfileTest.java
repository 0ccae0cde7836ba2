/*
 * Unit tests of CamelProfile's header handling. Sending writes tracing ids from the thread's
 * attached context into a header map. Receiving reads those ids into a fresh context and records
 * all headers as one message step. The @BeforeAll method sets the static configuration every test
 * shares: header profiling on, a consumer mtid limit of 1, and "secret" as an ignored header key.
 */
package valvadex.quarkus.reactive_2_10;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;

class CamelProfileTest {

	@BeforeAll
	static void settings() {
		WeaveConf.trace_camel_header_enabled = true;
		WeaveConf.trace_consumer_mtid_limit = 1;
		// Any header named secret is expected to appear masked as "#".
		ConfTrace.trace_http_header_ignore_keys = new ConfTrace.StringSet("secret");
	}

	// Sends from a caller context with this mtid and returns the headers written.
	static Map<String, Object> sent(long mtid) {
		TraceContext caller = new TraceContext();
		caller.mtid = mtid;
		// sendCamelHeader takes the caller context from the current thread, so the context must be
		// attached first.
		TraceContextManager.attach(caller);
		Map<String, Object> headers = new HashMap<String, Object>();
		// The value sendCamelHeader returns is stored under "step" so the receiving test can
		// compare it with caller_step.
		headers.put("step", CamelProfile.sendCamelHeader(headers));
		headers.put("txid", caller.txid);
		return headers;
	}

	@Test
	void headersAreProfiledAsOneStepWithLongValuesCutAndIgnoredKeysMasked() {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("long", "x".repeat(2000));
		headers.put("secret", "password");
		headers.put("none", null);
		TraceContext ctx = new TraceContext();
		CamelProfile.receiveCamelHeader(ctx, headers);
		assertEquals(1, ctx.profile.size());
		MessageStep step = (MessageStep) ctx.profile.get(0);
		// The expected text lists secret masked, then long cut to 1023 characters, and leaves out
		// the null-valued header. The step's own time is normalised to 0ms before comparing.
		assertEquals("MSG 0ms CAMEL-HEADERS secret=#\nlong=" + "x".repeat(1023) + "\n", step.toString().replaceFirst("\\d+ms", "0ms"));
	}

	@Test
	void idsSentAreTakenByTheReceiver() {
		Map<String, Object> headers = sent(42);
		TraceContext ctx = new TraceContext();
		CamelProfile.receiveCamelHeader(ctx, headers);
		assertEquals(42, ctx.mtid);
		// Sender and receiver run in the same process, so the received caller POID equals this
		// process's own.
		assertEquals(TraceContext.transferPOID(), ctx.caller_poid);
		assertEquals(headers.get("txid"), ctx.caller_txid);
		assertEquals(headers.get("step"), ctx.caller_step);
	}

	@Test
	void anMtidConsumedPastTheLimitIsDropped() {
		Map<String, Object> headers = sent(7);
		long[] mtids = new long[3];
		for (int i = 0; i < mtids.length; i++) {
			TraceContext ctx = new TraceContext();
			CamelProfile.receiveCamelHeader(ctx, headers);
			mtids[i] = ctx.mtid;
		}
		// With the limit set to 1, the first two receivers of mtid 7 still take it and the third
		// gets 0.
		assertEquals("[7, 7, 0]", Arrays.toString(mtids));
	}
}
