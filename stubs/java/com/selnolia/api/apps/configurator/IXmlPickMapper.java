// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.Map;

/** Turns a punched-in BOM into a model and its picks. */
public interface IXmlPickMapper {
	IModelBean parse(String xml, boolean skipValidation) throws ConfiguratorException;
	IModelBean parse(String xml) throws ConfiguratorException;
	ArrayList getPunchinPickErrors();
	String getModelName();
	IModelBean getModel();
	Map getPicks();
}
