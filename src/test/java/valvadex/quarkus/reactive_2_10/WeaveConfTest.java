/*
 * Checks that WeaveConf picks up a rewritten configuration file. It flips
 * trace_quarkus_hibernate_enabled, polls up to about 5 s for the new value, and expects a limit of
 * 0 to be read as 1.
 */
package valvadex.quarkus.reactive_2_10;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class WeaveConfTest {

	@Test
	void aChangedFileIsReadAgainAndALimitOfZeroReadAsOne() throws Exception {
		boolean changed = !WeaveConf.trace_quarkus_hibernate_enabled;
		// The file path comes from the valvadex.config system property, which must be set for this
		// test.
		Files.writeString(Path.of(System.getProperty("valvadex.config")), "trace_quarkus_hibernate_enabled=" + changed + "\ntrace_consumer_mtid_limit=0\n");
		for (int i = 0; i < 50 && WeaveConf.trace_quarkus_hibernate_enabled != changed; i++) {
			Thread.sleep(100);
		}
		assertEquals(changed, WeaveConf.trace_quarkus_hibernate_enabled);
		assertEquals(1, WeaveConf.trace_consumer_mtid_limit);
	}
}
