// Stand-in for the configurator engine: a BOM, i.e. the model name, its root line items and its messages.
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineItemContainer implements ILineItemContainer, Serializable {
	private ArrayList roots = new ArrayList();
	private ArrayList messages;
	private String modelName;
	private String versionNumber = "1.0";
	private boolean hasErrors;
	private boolean containerOnly;

	public LineItemContainer() {
	}

	/** The first root line, or null. */
	public ILineItem getMajorLineItem() {
		return roots.isEmpty() ? null : (ILineItem) roots.get(0);
	}

	/** The root lines. */
	public ArrayList getLineItems() { return roots; }

	/** Every line, depth first, each line before its children. */
	public ArrayList getAllLineItems() {
		ArrayList all = new ArrayList();
		for (Object root : roots)
			collect((ILineItem) root, all);
		return all;
	}

	private static void collect(ILineItem item, List all) {
		all.add(item);
		ArrayList children = item.getLineItems();
		if (children != null)
			for (Object child : children)
				collect((ILineItem) child, all);
	}

	/** The messages, or null when there are none. */
	public ArrayList getMessages() { return messages; }
	public void setMessages(ArrayList messages) { this.messages = messages; }

	public void addMessage(IMessage message) {
		if (messages == null)
			messages = new ArrayList();
		messages.add(message);
	}

	public String getModelName() { return modelName; }
	public void setModelName(String modelName) { this.modelName = modelName; }
	public String getVersionNumber() { return versionNumber; }
	public void setVersionNumber(String version) { this.versionNumber = version; }
	public boolean getHasErrors() { return hasErrors; }
	public void setHasErrors(boolean hasErrors) { this.hasErrors = hasErrors; }
	public boolean getContainerOnly() { return containerOnly; }
	public void setContainerOnly(boolean containerOnly) { this.containerOnly = containerOnly; }

	public void addLineItem(ILineItem item) { roots.add(item); }

	/** Below the roots: merges sibling lines of the same name (adding quantities) and drops lines of quantity 0. */
	public void compress() {
		for (Object root : roots)
			compressChildren((ILineItem) root);
	}

	private static void compressChildren(ILineItem parent) {
		ArrayList children = parent.getLineItems();
		if (children == null || children.isEmpty())
			return;
		Map<String,ILineItem> byName = new LinkedHashMap<String,ILineItem>();
		ArrayList merged = new ArrayList();
		for (Object o : children) {
			ILineItem child = (ILineItem) o;
			ILineItem first = child.getName() == null ? null : byName.get(child.getName());
			if (first == null) {
				if (child.getName() != null)
					byName.put(child.getName(), child);
				merged.add(child);
			} else {
				first.setQuantity(first.getQuantity() + child.getQuantity());
				for (Object grandChild : child.getLineItems())
					first.addLineItem((ILineItem) grandChild);
			}
		}
		for (Iterator it = merged.iterator(); it.hasNext();)
			if (((ILineItem) it.next()).getQuantity() == 0)
				it.remove();
		children.clear();
		children.addAll(merged);
		for (Object child : children)
			compressChildren((ILineItem) child);
	}
}
