/*
 * Mutable holder of a name, an alias and a list of entries. Equality and hash both use all three
 * fields through Objects, so null fields compare equal and never throw.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final
class NamedEntries {
	public String 	name;
	public String 	alias;
	public List 	entries;

	@Override
	public
	boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NamedEntries)) {
			return false;
		}
		NamedEntries anotherEntry = (NamedEntries) obj;
		return Objects.equals(this.name, anotherEntry.name) &&
			   Objects.equals(this.alias, anotherEntry.alias) &&
			   Objects.equals(this.entries, anotherEntry.entries);
	}

	@Override
	public
	int hashCode() {
		return Objects.hash(this.name, this.alias, this.entries);
	}
}
