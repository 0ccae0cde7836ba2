/*
 * A JPA entity with a database-generated Long id and a name.
 */
package valvadex.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Item {
	@Id
	@GeneratedValue
	public Long id;
	public String name;
}
