package valvadex.agent.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the valvadex agent: the text behind each hash. */
public class DataTextAgent {
	public static final DataTextAgent MESSAGE = new DataTextAgent();
	private final Map<Integer, String> texts = new ConcurrentHashMap<Integer, String>();

	public void add(int hash, String text) {
		texts.put(hash, text);
	}

	public String get(int hash) {
		return texts.get(hash);
	}
}
