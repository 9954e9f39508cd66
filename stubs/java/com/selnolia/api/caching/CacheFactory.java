// Stand-in for the configurator engine API.
package com.selnolia.api.caching;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/** Named caches, handed on to the Ehcache configured at start-up (EhCache.xml). */
public class CacheFactory {
	private static CacheManager manager;

	/** Sets up the cache manager from an Ehcache configuration on the classpath. */
	public static synchronized void init(String ehcacheConfig) {
		if (manager == null)
			manager = CacheManager.create(CacheFactory.class.getResource("/" + ehcacheConfig));
	}

	public static ISelnoliaCache getCache(String name) {
		if (manager == null || !manager.cacheExists(name))
			return null;
		final Cache cache = manager.getCache(name);
		return new ISelnoliaCache() {
			public Object getObject(StringCacheId id) {
				Element e = cache.get(id.toString());
				return e == null ? null : e.getObjectValue();
			}

			public void setObject(StringCacheId id, Object value) {
				cache.put(new Element(id.toString(), value));
			}
		};
	}
}
