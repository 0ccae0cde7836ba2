package valvadex.util;

import java.util.concurrent.ThreadLocalRandom;

/** Stand-in for the valvadex agent. */
public class KeyGen {

	public static long next() {
		return ThreadLocalRandom.current().nextLong();
	}
}
