package valvadex.agent.conf;

/** Stand-in for the valvadex agent: multi-transaction settings, filled from the keys of their names. */
public class ConfMTrace {
	public static boolean mtrace_enabled = true;
	public static boolean mtid_mtrace_enabled = true;
	public static boolean stat_mtrace_enabled = true;
	public static boolean mtrace_alltx_enabled = false;
	public static int mtrace_rate = 10;
	public static boolean _custom_trace_header_enabled = false;
	public static String custom_trace_header_key = "valvadex_custom_trace";
	public static String _trace_mtrace_poid_key = "valvadex_poid";
	public static String _trace_mtrace_caller_key = "valvadex_caller";
	public static String _trace_mtrace_spec_key1 = "valvadex_spec";
}
