/*
 * Computes the line-item differences between an old and a new configuration and packages them for
 * an upgrade. diffItems flattens both configurations through buildConfigMap into maps keyed by
 * dotted name paths, then compares quantities and values key by key to produce add, change or
 * credit lines. buildUpgradeConfig puts those lines, then the old root and then the new root,
 * under a synthetic root with SKU UPGRADE and serializes it to UTF-8 XML. processUpgradeItem
 * recognizes that root, takes the roots back out by position, validates them through the
 * configurator and stores the validated XML in the HTTP session.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UpgradeUtilities {

	/**
	 * Recursively puts config and every descendant into map, keyed by its dotted path of names
	 * such as root, root.disk, root.disk.ssd; a parent is put before its children, and a repeated
	 * path replaces the earlier entry. With reduce set, each item's quantity is lowered in place
	 * before it is stored.
	 */
	public static void buildConfigMap(Map map,ConfigState state,
			IModelBean mBean,String parentId,ILineItem config,boolean reduce)
		throws SelnoliaException {
		
		IItemBean itemBean = null;
		ArrayList children = config.getLineItems();
		if (parentId == null)
			parentId = config.getName();
		else
			parentId = parentId+"."+config.getName();
		
		if (reduce) { 
			IStateEntry proRateMonthsEntry = state.getStateEntry(parentId,"prorateMonths");
			IStateEntry utilizedQuantityEntry = state.getStateEntry(parentId,"usedQuantity");
			// The reduction needs both state entries for this path, with prorateMonths reading yes
			// or true in any case. The used amount is truncated to an int and the result floors at
			// zero: quantity 5 with 2.7 used gives 3, while quantity 2 with 3 used gives 0.
			if ((utilizedQuantityEntry != null) && (proRateMonthsEntry != null)) {
				Double utilizedQuantity = (Double)utilizedQuantityEntry.getProperty().getValue();			
				String proRateMonthsString = (String)proRateMonthsEntry.getProperty().getValue();
				if ((proRateMonthsString.equalsIgnoreCase("yes")) ||
						(proRateMonthsString.equalsIgnoreCase(("true")))) {
					int utilized = (int)utilizedQuantity.doubleValue();
					int q = config.getQuantity();
					if (q > utilized)
						q = q - utilized;
					else
						q = 0;
					config.setQuantity(q);
				}
			}
		} 
		
		map.put(parentId,config);
		for (int i = 0;i < children.size();i++)
			buildConfigMap(map,state,mBean,parentId,(ILineItem)children.get(i),reduce);		
	}

	public static Map buildConfigMap(ConfigState state,	IModelBean mBean,
			ILineItemContainer config,boolean reduce)
		throws SelnoliaException {
		
		Map ret = new TreeMap();
		buildConfigMap(ret,state,mBean,null,config.getMajorLineItem(),
			reduce);
		return(ret);
	}
	
	/**
	 * Only the old side is reduced by used quantity, so consumed units do not count as removed.
	 * Each key yields at most one line: a visible line for a quantity increase or changed value, a
	 * CREDIT line for a decrease with a nonzero return credit percentage, or nothing.
	 */
	public static ArrayList diffItems(ConfigState state, IModelBean mBean,
			ILineItemContainer oldConfigContainer,
			ILineItemContainer newConfigContainer)
		throws SelnoliaException {
		
		ArrayList ret = new ArrayList();
        Map oldConfig = buildConfigMap(state,mBean,oldConfigContainer,true);
        Map newConfig = buildConfigMap(state,mBean,newConfigContainer,false);
		// Keys of the new configuration come first in sorted order, followed by keys found only in
		// the old one.
		ArrayList keys = new ArrayList(newConfig.keySet());
		for (Object k : oldConfig.keySet()) if (!newConfig.containsKey(k)) keys.add(k);
		
		for (int i = 0;i < keys.size();i++) {
			String key = (String)keys.get(i);
			ILineItem oldItem = (ILineItem)oldConfig.get(key);	
			ILineItem newItem = (ILineItem)newConfig.get(key);
			String desc = null;
			String itemId = null;
			Long itemKey = null;
			String name = null;
			BigDecimal price = null;
			String sku = null;
			String value = null;
			// An item missing from the new configuration is stood in for by an invisible copy of
			// the old one with quantity zero, so its delta becomes minus the old quantity and it
			// goes on only if the old item was visible.
			if ((newItem == null) && (oldItem != null)) {
				// delete item line from old config
				newItem = (ILineItem)OMWrapper.getObject(ILineItem.class);
				// Build the change item with zero quantity to indicate 
				// that the generated item no longer exists
				desc = oldItem.getDescription();
				itemId = oldItem.getItemId();
				itemKey = oldItem.getItemKey();
				name = oldItem.getName();
				price = oldItem.getPrice();
				sku = oldItem.getSku();
				value = oldItem.getValue();
				newItem.setDescription(desc);
				newItem.setIsVisible(false);
				newItem.setItemId(itemId);
				newItem.setItemKey(itemKey);
				newItem.setName(name);
				newItem.setPrice(price);
				newItem.setQuantity(0);
				newItem.setSku(sku);
				newItem.setValue(value);
			}
			// Past this check newItem is never null, because every key comes from at least one map
			// and a missing new item was replaced above.
			if (((newItem == null) || (!newItem.getIsVisible())) &&
					((oldItem == null) || (!oldItem.getIsVisible())))
				continue;
			desc = newItem.getDescription();
			itemId = newItem.getItemId();
			itemKey = newItem.getItemKey();
			name = newItem.getName();
			price = newItem.getPrice();
			sku = newItem.getSku();
			String nv = newItem.getValue();		
			String ov = null;
			int deltaq = 0;
			if (oldItem == null) 
				deltaq = newItem.getQuantity();
			else {
				ov = oldItem.getValue();
				deltaq = newItem.getQuantity() - oldItem.getQuantity();
			}
			// Null values compare as empty strings, so a change from null to empty counts as
			// unchanged.
			if (ov == null)
				ov = "";
			if (nv == null) 
				nv = "";
			// A changed value emits a line even when the quantity stayed the same or dropped, so
			// its quantity can be zero or negative.
			if ((deltaq > 0) || (!ov.equals(nv))) {
				ILineItem upgradeItem = (ILineItem)OMWrapper.getObject(ILineItem.class);
				upgradeItem.setDescription(desc);
				upgradeItem.setIsVisible(true);
				upgradeItem.setItemId(itemId);
				upgradeItem.setItemKey(itemKey);
				upgradeItem.setName(name);
				upgradeItem.setPrice(price);
				upgradeItem.setQuantity(deltaq);
				upgradeItem.setSku(sku);
				upgradeItem.setValue(nv);
				ret.add(upgradeItem);
			} else if (deltaq < 0) {
				try {
					IItemBean item = mBean.getObject(Integer.parseInt(oldItem.getItemId()));
					ILineItem upgradeItem = (ILineItem)OMWrapper.getObject(ILineItem.class);	
					Double returnFactor = null;
					if (item != null)
						returnFactor = item.getNumericProperty("UI: RETURN CREDIT PERCENTAGE");
					if ((returnFactor != null) && (returnFactor.doubleValue() != 0)) {
						double p = oldItem.getPrice().doubleValue();
						p = p * returnFactor.doubleValue();
						price = new BigDecimal(p);
						upgradeItem.setDescription(desc);
						upgradeItem.setIsVisible(true);
						upgradeItem.setItemId(itemId);
						upgradeItem.setItemKey(itemKey);
						upgradeItem.setName(name);
						upgradeItem.setPrice(price);
						upgradeItem.setQuantity(deltaq);
						upgradeItem.setSku("CREDIT");
						upgradeItem.setValue(nv);
						ret.add(upgradeItem);
					}
				} catch (ConfiguratorException ce) {
					throw ce;
				}
			}
		}
		return(ret);
	}

	/**
	 * The root gets item id and SKU UPGRADE, key -1, price 0 and quantity 1, and the container
	 * copies the old container's model name, version and error flag. Child order is diff lines,
	 * old root, new root; processUpgradeItem finds the two roots as the last two children.
	 */
	public static String buildUpgradeConfig(ArrayList items,
			ILineItemContainer oldConfig,ILineItemContainer newConfig)
		throws ConfiguratorException {
		
		ILineItemContainer ret = 
			(ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);
		ILineItem upgradeItem = (ILineItem)OMWrapper.getObject(ILineItem.class);
		IConfiguredItem parser = 
			(IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
		ArrayList allOldItems = oldConfig.getAllLineItems();
		ILineItem oldRootItem = oldConfig.getMajorLineItem();
		ArrayList allNewItems = newConfig.getAllLineItems();
		ILineItem newRootItem = newConfig.getMajorLineItem();
		String retStr = null;

        //
        // Build a delta container
        //
		ret.setModelName(oldConfig.getModelName());
		ret.setVersionNumber(oldConfig.getVersionNumber());
		ret.setHasErrors(oldConfig.getHasErrors());
		upgradeItem.setDescription(oldRootItem.getDescription());
		upgradeItem.setIsVisible(true);
		upgradeItem.setItemId("UPGRADE");
		upgradeItem.setItemKey( new Long(-1) );
		upgradeItem.setName(oldRootItem.getName());
		upgradeItem.setPrice(new BigDecimal(0.0));
		upgradeItem.setQuantity(1);
		upgradeItem.setSku("UPGRADE");
		
		int i;
		for (i = 0;i < items.size();i++) {
			ILineItem li = (ILineItem)items.get(i);
			upgradeItem.addLineItem(li);
		}

		// Both full configurations are hidden before their roots are attached, so they travel
		// inside the upgrade item next to the diff lines.
		for (i = 0;i < allOldItems.size();i++) {
			ILineItem li = (ILineItem)allOldItems.get(i);
			li.setIsVisible(false);
		}
		upgradeItem.addLineItem(oldRootItem);
		for (i = 0;i < allNewItems.size();i++) {
			ILineItem li = (ILineItem)allNewItems.get(i);
			li.setIsVisible(false);
		}
		upgradeItem.addLineItem(newRootItem);
		ret.addLineItem(upgradeItem);
		try {
			// Convert upgrade model back to XML
			retStr = parser.toXML(ret,"UTF-8");	
		} catch (ConfiguredItemException ex) {
			throw new ConfiguratorException(ex);
		}
		return(retStr);
	}

	/**
	 * Returns null unless the root has SKU UPGRADE. When upgrade is false, the old root
	 * (second-to-last child) is validated first and the request is marked upgrade=true, which
	 * needs at least two children.
	 */
	public static String processUpgradeItem(HttpServletRequest request,
			ILineItemContainer container,boolean upgrade,IConfigurator configurator)
		throws ConfiguratorException {

		HttpSession session = request.getSession();
		IConfiguredItem parser = 
			(IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
		ILineItem rootItem = container.getMajorLineItem();
		String xml = null;
		try {
			if ((rootItem != null) &&
				(rootItem.getSku() != null) &&
				(rootItem.getSku().equals("UPGRADE"))) {
				ArrayList children = rootItem.getLineItems();
				int lastIndex = children.size() - 1;
				ILineItem newRoot = null;
				ILineItemContainer ret = 
					(ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);
				ILineItemContainer fullModel = null;
				if (!upgrade) {
					ILineItemContainer baseConfig = 
						(ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);				
					newRoot = (ILineItem)children.get(lastIndex-1);
					request.setAttribute("upgrade","true");
					upgrade = true;
					baseConfig.setModelName(container.getModelName());
					baseConfig.setVersionNumber(container.getVersionNumber());
					baseConfig.setHasErrors(container.getHasErrors());			
					baseConfig.addLineItem(newRoot);
					// Convert originating model back to XML
					xml = parser.toXML(baseConfig,"UTF-8");	
					// Do a vanilla validate to get a fully qualified model
					// we can base the upgrade off of
					fullModel = configurator.validate(xml,null,null);
					// Convert fully qualified model back to XML
					xml = parser.toXML(fullModel,"UTF-8");	
					// Store fully qualifed XML in session keyed off of
					// controller servlet
					session.setAttribute(
						ConfiguratorController.class.getName() + ".upgradeData",xml);					
				}
				newRoot = (ILineItem)children.get(lastIndex);
				// Now validate in the context of the new model
				ret.setModelName(container.getModelName());
				ret.setVersionNumber(container.getVersionNumber());
				ret.setHasErrors(container.getHasErrors());
				// Build upgrade model by stripping out delta model
				ret.addLineItem(newRoot);
				// Convert upgrade model back to XML
				xml = parser.toXML(ret,"UTF-8");	
				// Do a vanilla validate to get a fully qualified model
				// we can base the upgrade off of (use for validating
				// the next upgrade action)
				fullModel = configurator.validate(xml,null,null);
				// Convert fully qualified model back to XML
				xml = parser.toXML(fullModel,"UTF-8");	
				// upgrade is true here on both paths, so the session ends up holding the new
				// root's validated XML, replacing any value stored from the old root above.
				if (upgrade)
					// Store fully qualified XML in session for the
					// next upgrade action
					session.setAttribute(
						ConfiguratorController.class.getName() + ".upgradeData",xml);					

			}
		} catch (ConfiguredItemException ex) {
			throw new ConfiguratorException(ex);
		}
		return(xml);
	}
}
