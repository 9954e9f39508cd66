// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;
import java.util.Properties;

/** A web service an item calls through its "CONFIG: WEB SERVICE" property. */
public interface IConfigWebService {
	int initialize(String requestName, Properties loadedProps, ArrayList lookupKeys);
	ArrayList perform(IState configState, ArrayList lookupKeys);
}
