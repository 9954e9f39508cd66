// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/** A function that expands "${name(args)}" in string property values. */
public interface IExpansionHandler {
	String handle(IState state, ArrayList args);
}
