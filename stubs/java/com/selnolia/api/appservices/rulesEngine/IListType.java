// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import java.util.List;

public interface IListType {
	List getValues();
}
