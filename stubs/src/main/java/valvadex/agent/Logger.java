package valvadex.agent;

/** Stand-in for the valvadex agent. */
public class Logger {

	public static void println(String id, Throwable t) {
		System.err.println("[valvadex] " + id + " " + t);
	}

	public static void println(String id, int every, Throwable t) {
		println(id, t);
	}
}
