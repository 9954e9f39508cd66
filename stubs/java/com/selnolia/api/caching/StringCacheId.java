// Stand-in for the configurator engine API.
package com.selnolia.api.caching;

import java.io.Serializable;

public class StringCacheId implements Serializable {
	private String id;

	public StringCacheId(String id) { this.id = id; }

	public String toString() { return id; }
	public int hashCode() { return id.hashCode(); }
	public boolean equals(Object o) { return o instanceof StringCacheId && ((StringCacheId) o).id.equals(id); }
}
