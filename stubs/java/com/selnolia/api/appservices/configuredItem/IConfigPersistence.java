// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import java.sql.Timestamp;
import java.util.ArrayList;

public interface IConfigPersistence {
	String persistNew(ILineItemContainer container, String type) throws ConfiguredItemException;
	void persist(String configurationKey, ILineItemContainer container, String type) throws ConfiguredItemException;
	void remove(String configKey) throws ConfiguredItemException;
	ILineItemContainer restore(String configKey) throws ConfiguredItemException;
	ArrayList<IConfigurationDetail> getConfigurationList(int limit, String type, Timestamp minCreateDate,
			Timestamp maxCreateDate, Timestamp minUpdateDate, Timestamp maxUpdateDate);
}
