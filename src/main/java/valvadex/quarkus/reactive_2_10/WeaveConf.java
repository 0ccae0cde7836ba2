/*
 * Holds this plugin's tracing switches and limit, loads them from the agent configuration when the
 * class initializes, and registers an observer under the plugin title so each configuration change
 * reloads them.
 */
package valvadex.quarkus.reactive_2_10;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class WeaveConf {
	
	public static String weaving_plugin_title = "weaving@quarkus-reactive-1.13";

	public static int trace_consumer_mtid_limit = 50;
	public static boolean trace_camel_header_enabled = false;
	public static boolean trace_quarkus_hibernate_enabled = false;
	public static boolean trace_vertx_sqlclient_enabled = true;
	static{
		config();
		ConfObserver.add(weaving_plugin_title, new Runnable(){
			public void run() {
				config();
			}});
	}
	
	protected static void config() {
		Configure conf = Configure.getInstance();

		trace_consumer_mtid_limit=conf.getInt("trace_consumer_mtid_limit", 50);
		// Keeps the limit at least 1, e.g. 0 or -5 becomes 1.
		if(trace_consumer_mtid_limit<=0){
			trace_consumer_mtid_limit=1;
		}
		
		trace_camel_header_enabled=conf.getBoolean("trace_camel_header_enabled",false);
		trace_quarkus_hibernate_enabled=conf.getBoolean("trace_quarkus_hibernate_enabled",false);
		// Defaults match the field initializers, so a missing key keeps the starting value.
		trace_vertx_sqlclient_enabled=conf.getBoolean("trace_vertx_sqlclient_enabled",true);

	}

}
