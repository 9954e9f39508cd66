package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.IConfigWebService;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Fixed sample: it ignores the state and the lookup keys.
 */
public class SampleWebService implements IConfigWebService{

	/**
	 * Initializes the service. This sample needs no setup.
	 *  
	 * @param requestName the name of the request
	 * @param loadedProps the properties to be used for initialization
	 * @param lookupKeys the argument list for this service.
	 * 
	 * @return 0 if successfully initialized. A non-zero value otherwise 
	 */
	public int initialize(String requestName, Properties loadedProps, ArrayList lookupKeys) {
		// Always reports success, since there is nothing to set up.
		return 0;
	}

	/**
	 * @return an ArrayList with sample pricing properties.
	 */
	public ArrayList perform(IState configState, ArrayList lookupKeys) {
		// A new list holding the same three properties is built on every call.
		ArrayList ret = new ArrayList();
		//
		// Return the pricing info
		//
		ret.add(new ConfigProperty("MRC", new Double(43.95), 1));
		ret.add(new ConfigProperty("NRC", new Double(4321.09), 1));
		ret.add(new ConfigProperty("type", "managed broadband", 0));
		return ret;
	}

}
