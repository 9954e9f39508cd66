// Stand-in for the configurator engine API.
package com.selnolia.api.caching;

public interface ISelnoliaCache {
	Object getObject(StringCacheId id);
	void setObject(StringCacheId id, Object value);
}
