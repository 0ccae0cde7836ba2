package valvadex.util;

/** Stand-in for the valvadex agent. */
public class StringUtil {

	public static String limiting(String text, int max) {
		return text == null || text.length() <= max ? text : text.substring(0, max);
	}
}
