// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

/** The prices retrieved for a model. */
public interface IPricingCache {
}
