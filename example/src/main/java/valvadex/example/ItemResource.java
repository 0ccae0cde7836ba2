/*
 * Serves two GET endpoints over Item rows. /items reads every name through a Hibernate Reactive
 * session and joins them one per line. /items/count runs plain SQL through the reactive Postgres
 * pool.
 */
package valvadex.example;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.hibernate.reactive.mutiny.Mutiny;

import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.pgclient.PgPool;

@Path("/items")
public class ItemResource {
	@Inject
	Mutiny.SessionFactory sessions;
	@Inject
	PgPool client;

	@GET
	public Uni<String> list() {
		return sessions.withSession(s -> s.createQuery("select i.name from Item i", String.class).getResultList())
				.map(names -> String.join("\n", names));
	}

	@GET
	@Path("/count")
	public Uni<String> count() {
		// The count query returns a single row, so only the first row's first column is read.
		return client.query("select count(*) from Item").execute().map(rows -> rows.iterator().next().getLong(0).toString());
	}
}
