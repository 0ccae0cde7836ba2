package valvadex.util;

/** Stand-in for the valvadex agent. */
public class DateUtil {

	public static long nanoToMillis() {
		return System.nanoTime() / 1000000L;
	}
}
