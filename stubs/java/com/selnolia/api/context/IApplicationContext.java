// Stand-in for the configurator engine API.
package com.selnolia.api.context;

public interface IApplicationContext {
	Object getAttribute(String name);
}
