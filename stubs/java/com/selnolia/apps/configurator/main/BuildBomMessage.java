// Stand-in for the configurator engine: walks the picked items of a model into a BOM (nested line items).
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.bean.ItemBean;
import com.selnolia.apps.configurator.model.LineItem;
import com.selnolia.apps.configurator.model.LineItemContainer;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One line for the model root (quantity 1), one for each option class that has a picked descendant and one for
 * each picked option item (quantity &gt; 0; its line quantity is the quantity x its ratio), nested as in the model.
 */
public class BuildBomMessage implements IBuildBomMessage {
	private final IModelBean model;
	private final String modelName;
	private final IState state;
	private LineItemContainer container;

	public BuildBomMessage(IModelBean model, String modelName, IState state) {
		this.model = model;
		this.modelName = modelName;
		this.state = state;
	}

	public void doWalk() throws ConfiguratorException {
		container = new LineItemContainer();
		container.setModelName(modelName);
		if (model == null)
			throw new ConfiguratorException("No model to build a BOM from");
		IItemBean root = model.getObject(model.getFullName());
		if (root == null)
			throw new ConfiguratorException("Model " + model.getFullName() + " has no root item");
		LineItem rootLine = line(root, 1);
		if (root instanceof IOptionClassBean)
			walkChildren((IOptionClassBean) root, rootLine);
		container.addLineItem(rootLine);

		ArrayList messages = state instanceof ConfigState ? ((ConfigState) state).getMessages() : null;
		if (messages != null)
			for (Object o : messages) {
				IMessage m = (IMessage) o;
				container.addMessage(m);
				if ("error".equalsIgnoreCase(m.getType()))
					container.setHasErrors(true);
			}
	}

	/** Adds to parentLine the lines of the picked descendants of optionClass; true if any. */
	private boolean walkChildren(IOptionClassBean optionClass, LineItem parentLine) {
		boolean picked = false;
		ArrayList children = optionClass.getChildren();
		if (children == null)
			return false;
		for (Object o : children) {
			IItemBean child = (IItemBean) o;
			if (child.getType() == 1 && child instanceof IOptionClassBean) {
				LineItem classLine = line(child, Math.max(1, child.getQuantity()));
				if (walkChildren((IOptionClassBean) child, classLine)) {
					parentLine.addLineItem(classLine);
					picked = true;
				}
			} else if (child.getQuantity() > 0) {
				double ratio = child instanceof ItemBean ? ((ItemBean) child).getRatio() : 1; // BOM quantity = picks x ratio
				parentLine.addLineItem(line(child, (int) Math.round(child.getQuantity() * ratio)));
				picked = true;
			}
		}
		return picked;
	}

	private static LineItem line(IItemBean item, int quantity) {
		LineItem line = new LineItem();
		String fullName = item.getFullName();
		line.setName(fullName == null ? null : fullName.substring(fullName.lastIndexOf('.') + 1));
		line.setItemId(Integer.toString(item.getId()));
		line.setQuantity(quantity);
		if (item instanceof ItemBean) {
			ItemBean bean = (ItemBean) item;
			if (bean.getName() != null)
				line.setName(bean.getName());
			line.setDescription(bean.getDescription());
			line.setSku(bean.getSku());
			line.setPrice(BigDecimal.valueOf(bean.getPrice()).stripTrailingZeros());
			line.setItemKey(bean.getItemKey());
			line.setIsVisible(bean.isVisible());
		}
		Double leadTime = item.getNumericProperty("leadTime");
		line.setLeadTime(leadTime == null ? 0 : leadTime.doubleValue());
		String value = item.getStringProperty("uev");
		if (value != null && value.length() > 0)
			line.setValue(value);
		return line;
	}

	public ILineItemContainer getLineItems() {
		return container;
	}
}
