package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.api.trace.Response;
import valvadex.util.KeyGen;

/** Stand-in for the valvadex agent: one transaction, its steps and its multi-transaction ids. */
public class TraceContext {
	private static final String POID = String.valueOf(ProcessHandle.current().pid());
	private final long start_time = System.currentTimeMillis();
	public final long txid = KeyGen.next();
	public final List<Object> profile = new ArrayList<Object>();
	public String method;
	public String uri;
	public Response response;
	public long mtid;
	public boolean mtid_build_checked;
	public String caller_poid;
	public long caller_txid;
	public long caller_step;
	public String spec_url;
	public String custom_id;

	public int getElapsedTime() {
		return (int) (System.currentTimeMillis() - start_time);
	}

	public void setCallerPOID(String poid) {
		caller_poid = poid;
	}

	// "mtid,caller txid,caller step", as transferMTID_CALLERTX writes it.
	public void setTransferMTID_CALLERTX(String value) {
		String[] ids = value.split(",");
		mtid = Long.parseLong(ids[0]);
		caller_txid = Long.parseLong(ids[1]);
		caller_step = Long.parseLong(ids[2]);
		mtid_build_checked = true;
	}

	public void setTransferSPEC_URL1(String url) {
		spec_url = url;
	}

	public void customTrace(String id) {
		custom_id = id;
	}

	public String transferSPEC_URL1() {
		return uri;
	}

	public String transferMTID_CALLERTX(long stepId) {
		return mtid + "," + txid + "," + stepId;
	}

	public static String transferPOID() {
		return POID;
	}

	public static long getNextCallerStepId() {
		return KeyGen.next();
	}
}
