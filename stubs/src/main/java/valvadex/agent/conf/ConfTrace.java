package valvadex.agent.conf;

import java.util.HashSet;

/** Stand-in for the valvadex agent: trace settings, filled from the keys of their names. */
public class ConfTrace {
	public static StringSet trace_http_header_ignore_keys = new StringSet("");

	// A comma-separated list of keys.
	public static class StringSet extends HashSet<String> {
		public StringSet(String keys) {
			for (String key : keys.split(",")) {
				if (!key.trim().isEmpty()) {
					add(key.trim());
				}
			}
		}

		public boolean hasKey(String key) {
			return contains(key);
		}
	}
}
