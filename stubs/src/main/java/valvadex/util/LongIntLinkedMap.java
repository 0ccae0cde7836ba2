package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the valvadex agent: a count per key, at most max keys, the oldest dropped first. */
public class LongIntLinkedMap {
	private int max;
	private final Map<Long, Integer> map = new LinkedHashMap<Long, Integer>() {
		protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
			return size() > max;
		}
	};

	public LongIntLinkedMap setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized int get(long key) {
		Integer v = map.get(key);
		return v == null ? 0 : v;
	}

	public synchronized int add(long key, int value) {
		return map.merge(key, value, Integer::sum);
	}
}
