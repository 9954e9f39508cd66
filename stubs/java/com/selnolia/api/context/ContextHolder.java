// Stand-in for the configurator engine API.
package com.selnolia.api.context;

/** Holds the application context of the current thread. */
public class ContextHolder {
	private static final ThreadLocal<IApplicationContext> current = new ThreadLocal<IApplicationContext>();

	public static IApplicationContext get() { return current.get(); }

	public static void set(IApplicationContext context) { current.set(context); }
}
