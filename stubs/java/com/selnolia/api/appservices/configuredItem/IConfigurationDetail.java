// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import java.sql.Timestamp;

public interface IConfigurationDetail {
	String getKey();
	Timestamp getCreateData();
	String getSKU();
	String getType();
	Timestamp getUpdateData();
}
