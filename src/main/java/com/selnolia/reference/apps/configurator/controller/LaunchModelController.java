/*
 * Handles a model launch request in one of two modes, chosen by the selectState parameter. In the
 * default mode it only records the requested model name and a state flag of 0 on the request. When
 * selectState is "on", it validates the submitted order BOM, then builds and validates a
 * maintenance container for the model in the service contract phase. It fills prices from the
 * order and stores the container's XML with a state flag of 1. The firingPhase parameter is copied
 * to the request after either mode succeeds.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LaunchModelController extends BaseConfigAction {

	private static final Logger log = Logger.getLogger(LaunchModelController.class);

	public String execute() throws ICCException, IOException {
		String selectState = m_request.getParameter("selectState");
		String firingPhase = m_request.getParameter("firingPhase");
		// The comparison is exact and case-sensitive, so only "on" takes the validation path; a
		// missing parameter takes the default branch.
		if ((selectState != null) && selectState.equals("on")) {			
			try {
				orderBomToServicePicks();
			} catch (InvalidModelPathException e) {
				e.printStackTrace();
				return "compileError";
			} catch (ConfiguratorException e) {				
				e.printStackTrace();
				return "compileError";
			}
		} else { 
			// Get the "Model" input which is the model path			
		  String modelName = m_request.getParameter("Model");
			m_request.setAttribute("maintModelName",modelName);
			m_request.setAttribute("stateFlag", new Long(0));
			}
  
		if (firingPhase != null) {
			m_request.setAttribute("firingPhase", firingPhase);
		}
		return "success";
	}

	protected void orderBomToServicePicks() throws ICCException, InvalidModelPathException, ConfiguratorException {
		// Get the "Model" input which is the model path
		String modelName = m_request.getParameter("Model");
		String xml = m_request.getParameter("ConfigXML");
		ArrayList traceLog = new ArrayList(), props = new ArrayList(),traceLogMaintainance=new ArrayList();
		IConfigurator gConfigurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
		IConfiguredItem gConfiguredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ArrayList contractprops= new ArrayList();
		// This one new state object is passed to both validate calls below.
		IState state = gConfigurator.createNewState();
		ILineItemContainer lic = null;
		try {
			lic = gConfiguredItem.parse(xml);
		} catch (ConfiguredItemException ex) {
			throw new ICCException(ex);
		}

		// Session attributes used for validation and container building
		String currency = (String) getUIContext().getSession().getAttribute(
				"YIC_CURRENCY");
		String customerId = (String) getUIContext().getSession()
      .getAttribute("YIC_CUST_ID");
		String enterpriseCode = (String) getUIContext().getSession()
        .getAttribute("YIC_ENT_CODE");
		String organizationCode = (String) getUIContext().getSession()
        .getAttribute("YIC_ORG_CODE");
		
		// Validate the order BOM and get the resulting lineItemContainer		
		lic = gConfigurator.validate(state, lic, traceLog , props, currency, customerId, enterpriseCode, organizationCode);		
		
		ILineItemContainer lineItemContainer = gConfigurator.buildContainer(modelName, currency,
				customerId, enterpriseCode, organizationCode);
		
		// The phase is changed after the order BOM has been validated and before the maintenance
		// container is validated.
		gConfigurator.setFiringPhase("serviceContractCreate");
		// Validate the maintenance container in the service contract phase		
		lineItemContainer = gConfigurator.validate(state, lineItemContainer, traceLogMaintainance , contractprops);
		
		// Only the maintenance trace entries are logged here, one debug line per ConfigLog
		// message.
		if(log.isDebugEnabled()){
			 for(int i = 0; traceLogMaintainance != null && i < traceLogMaintainance.size(); i++){
				 ConfigLog logEntry = (ConfigLog) traceLogMaintainance.get(i);
				 log.debug(logEntry.getMessage());
			 }
		}	 
		// Fill prices and clear flags using the order and maintenance containers
		gConfigurator.fillPricesClearFlags(lic, lineItemContainer);
		
		// Get the Configured Item in XML format		
		String MaintConfigXML = null;
		try {
			MaintConfigXML = gConfiguredItem.toXML(lineItemContainer, "UTF-8");
		} catch (ConfiguredItemException ex) {
			throw new ICCException(ex);
		}
		
		m_request.setAttribute("MaintConfigXML",MaintConfigXML);
		// stateFlag 1 is set together with MaintConfigXML, against the 0 set in the default branch
		// of execute.
		m_request.setAttribute("stateFlag", new Long(1));
	}
}
