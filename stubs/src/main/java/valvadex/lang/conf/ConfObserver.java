package valvadex.lang.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the valvadex agent: runnables run after every configuration change. */
public class ConfObserver {
	private static final Map<String, Runnable> observers = new ConcurrentHashMap<String, Runnable>();

	public static void add(String title, Runnable observer) {
		observers.put(title, observer);
	}

	public static void run() {
		for (Runnable observer : observers.values()) {
			observer.run();
		}
	}
}
