// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

public interface IOptionItemBean extends IItemBean {
}
