// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public interface IConfigurator {
	IModelBean getModel(String modelPath) throws ConfiguratorException;
	void releaseModel(IModelBean model);
	void setFiringPhase(String phase);
	Vector getControlHandlers();
	IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode, String orgCode);
	void applyEntitlementAndPrice(IModelBean model, IPricingCache prices, String currency, String customerId, String enterpriseCode, String orgCode);
	IState applyPicks(IModelBean model, Map picks, boolean usingXmlPicks, Integer callerId);
	void fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode, String orgCode);
	void computePrice(IModelBean model);
	void computePrice(IModelBean model, String configurationId, ILineItemContainer bom);
	double getTotalPrice();
	double getLeadTime();
	ArrayList getFilteredProperties(IState state, Map propMap);
	IState createNewState();
	ILineItemContainer validate(IState state, ILineItemContainer bom, ArrayList traceLog, ArrayList props, String currency, String customerId, String enterpriseCode, String orgCode) throws ConfiguratorException;
	ILineItemContainer validate(IState state, ILineItemContainer bom, ArrayList traceLog, ArrayList props) throws ConfiguratorException;
	ILineItemContainer validate(String bomXml, ArrayList traceLog, ArrayList props) throws ConfiguratorException;
	ILineItemContainer buildContainer(String modelName, String currency, String customerId, String enterpriseCode, String orgCode) throws ConfiguratorException;
	void fillPricesClearFlags(ILineItemContainer orderBom, ILineItemContainer maintenanceBom);
}
