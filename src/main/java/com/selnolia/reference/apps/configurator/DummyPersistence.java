/*
 * Implements configuration persistence by forwarding each operation to ConfigXAPIServiceHelper.
 * Every call passes the UI context that was captured when the object was constructed. The class
 * keeps no configuration data of its own: creating, updating, removing, restoring and listing all
 * go to the helper, and the helper's results are returned unchanged.
 */
package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DummyPersistence implements IConfigPersistence {

	/**
	 * Reads the "SCUIContext" attribute once, here. The instance keeps using that context even if
	 * the one held by ContextHolder changes later.
	 */
	public DummyPersistence() {
		IApplicationContext appContext = ContextHolder.get();
		m_uiContext = (SCUIContext) appContext.getAttribute("SCUIContext");
	}

	protected SCUIContext m_uiContext = null;

	protected IConfigServiceHelper m_helper = new ConfigXAPIServiceHelper();

	public String persistNew(ILineItemContainer container, String type) throws ConfiguredItemException {
		// Passing a null key asks the helper to store a new configuration, and the helper's result
		// is returned as the key.
		return m_helper.persistConfiguration(m_uiContext, null, container, type);
	}

	public void persist(String configurationKey, ILineItemContainer container, String type)
			throws ConfiguredItemException {
		// Uses the same helper call as persistNew, but with the existing key; the value the helper
		// returns is discarded.
		m_helper.persistConfiguration(m_uiContext, configurationKey, container, type);
	}

	public void remove(String configKey) throws ConfiguredItemException {
		m_helper.removeConfiguration(m_uiContext, configKey);
	}

	public ILineItemContainer restore(String configKey) throws ConfiguredItemException {
		// The configuration detail fetched for the key is returned as the restored container.
		return m_helper.getConfigurationDetail(m_uiContext, configKey);
	}

	public ArrayList<IConfigurationDetail> getConfigurationList(int limit, String type, Timestamp minCreateDate,
			Timestamp maxCreateDate, Timestamp minUpdateDate, Timestamp maxUpdateDate) {

		// The limit, type and four date bounds are passed to the helper unchanged.
		return m_helper.getConfigurationList(m_uiContext, limit, type, minCreateDate, maxCreateDate, minUpdateDate,
				maxUpdateDate);
	}

}
