/*
 * Integration test that launches the packaged example jar in a child process with a Java agent,
 * plug-in jar and config file. It then checks the transactions the agent prints for each request.
 * A background thread copies every output line into the shared out list. steps() clears that list,
 * sends one request and parses the single transaction block printed for it. The tests run in
 * @Order because the third rewrites the configuration file the first two rely on, so reordering
 * them would change what they see.
 */
package valvadex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Starts the packaged example under the stand-in agent with the plug-in and reads what the agent prints. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TracedRequestsIT {
	static final Path conf = Path.of("target/valvadex.conf");
	/**
	 * Shared between the reader thread, which appends, and the test thread, which clears and
	 * scans.
	 */
	static final List<String> out = Collections.synchronizedList(new ArrayList<String>());
	static Process app;

	@BeforeAll
	static void start() throws Exception {
		// Hibernate tracing starts switched on; the third test switches it off by rewriting this
		// same file.
		Files.writeString(conf, "trace_quarkus_hibernate_enabled=true\n");
		// Standard error is merged into standard output so lines printed to either stream reach
		// out.
		app = new ProcessBuilder("java", "-Dvalvadex.config=" + conf, "-javaagent:../stubs/target/valvadex-agent.jar=../target/valvadex-quarkus-reactive.jar",
				"-jar", "target/valvadex-example-1.0-runner.jar").redirectErrorStream(true).start();
		// The reader thread ends on its own once the child process closes its output.
		new Thread(() -> new BufferedReader(new InputStreamReader(app.getInputStream())).lines().forEach(out::add)).start();
		// Blocks until the server reports it is listening, or until await gives up after about 60
		// s.
		await("Listening on");
	}

	@AfterAll
	static void stop() {
		app.destroy();
	}

	/**
	 * Polls every 100 ms, up to 600 times (about 60 s). On timeout it returns without failing, so
	 * the caller's later assertions report the problem.
	 */
	static void await(String text) throws InterruptedException {
		for (int i = 0; i < 600 && out.stream().noneMatch(line -> line.contains(text)); i++) {
			Thread.sleep(100);
		}
	}

	// Requests the path and returns the steps, elapsed times left out, of the one transaction printed for it.
	static List<String> steps(String path) throws Exception {
		// Cleared first so that lines left over from an earlier request cannot match the header
		// below.
		out.clear();
		// Reading the whole body lets the request complete before the output is inspected.
		new URL("http://localhost:8080" + path).openStream().readAllBytes();
		// The trailing space after the status separates it from the elapsed time, as in
		// "[valvadex] TX GET /items/count 200 12ms".
		String header = "[valvadex] TX GET " + path + " 200 ";
		await(header);
		// The step lines follow the header through the reader thread, so this pause gives them, or
		// a second header for the same path, time to arrive.
		Thread.sleep(200);
		synchronized (out) {
			// Exactly one transaction must be printed for the request; on failure the whole
			// captured output is shown.
			assertEquals(1, out.stream().filter(line -> line.startsWith(header)).count(), out::toString);
			// Takes the indented lines directly after the header. substring(13) drops the
			// 10-character "[valvadex]" and its three spaces, and the first " Nms" is removed. For
			// example, "[valvadex]   SQL 3ms select count(*) from Item" becomes "SQL select
			// count(*) from Item".
			return out.stream().dropWhile(line -> !line.startsWith(header)).skip(1).takeWhile(line -> line.startsWith("[valvadex]   "))
					.map(line -> line.substring(13).replaceFirst(" \\d+ms", "")).collect(Collectors.toList());
		}
	}

	@Test
	@Order(1)
	void sqlClientQueryIsAStepOfItsTransaction() throws Exception {
		// A SQL-client query must appear as exactly one SQL step of its request's transaction.
		assertEquals(List.of("SQL select count(*) from Item"), steps("/items/count"));
	}

	@Test
	@Order(2)
	void hibernateListAndItsPreparedQueriesAreSteps() throws Exception {
		List<String> steps = steps("/items");
		// The HQL string itself is expected as a step.
		assertTrue(steps.contains("SQL select i.name from Item i"), steps::toString);
		// Hibernate's generated SQL, recognised by its item0_ alias, is expected as a separate
		// step.
		assertTrue(steps.stream().anyMatch(step -> step.startsWith("SQL select item0_.name")), steps::toString);
	}

	@Test
	@Order(3)
	void hibernateTracingStopsWhenTheConfigurationTurnsItOff() throws Exception {
		// Cleared so the wait below matches only the message from the reload triggered here.
		out.clear();
		Files.writeString(conf, "trace_quarkus_hibernate_enabled=false\n");
		// Waits for the agent to report that it has reread the configuration before the request is
		// sent.
		await("configuration read");
		List<String> steps = steps("/items");
		assertFalse(steps.contains("SQL select i.name from Item i"), steps::toString);
		// With Hibernate tracing off, the HQL step disappears but the SQL step for the generated
		// query must still be recorded.
		assertTrue(steps.stream().anyMatch(step -> step.startsWith("SQL select item0_.name")), steps::toString);
	}
}
