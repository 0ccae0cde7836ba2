package valvadex.util;

/** Stand-in for the valvadex agent. */
public class HashUtil {

	public static int hash(String text) {
		return text.hashCode();
	}
}
