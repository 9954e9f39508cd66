// Stand-in for the configurator engine: a loaded model (its root option class, the items indexed by id and full name, model properties).
package com.selnolia.apps.configurator.model;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.apps.configurator.bean.ItemBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModelBean implements IModelBean, Serializable {
	public static final String GLOBAL = "global", INPUT = "input", OUTPUT = "output";

	private OptionClassBean root;
	private String path;
	private String repositoryPath;
	private boolean checkedOut;
	private Map<Integer,ItemBean> byId = new HashMap<Integer,ItemBean>();
	private Map<String,ItemBean> byFullName = new HashMap<String,ItemBean>();
	private Map<String,String> scopes = new HashMap<String,String>();

	public ModelBean(OptionClassBean root) {
		this.root = root;
		root.setFullName(root.getName());
		root.setQuantity(1);
		index(root);
	}

	public String getName() { return root.getName(); }
	public String getDescription() { return root.getDescription(); }
	public String getSku() { return root.getSku(); }
	public String getFullName() { return root.getFullName(); }

	/** The model's Path (the repository path it was loaded from when the file names none). */
	public String getPath() { return path != null ? path : repositoryPath; }
	public void setPath(String path) { this.path = path; }
	public String getRepositoryPath() { return repositoryPath; }
	public void setRepositoryPath(String repositoryPath) { this.repositoryPath = repositoryPath; }
	public boolean isCheckedOut() { return checkedOut; }
	public void setCheckedOut(boolean checkedOut) { this.checkedOut = checkedOut; }

	public IItemBean getObject(String fullName) { return fullName == null ? null : byFullName.get(fullName); }
	public IItemBean getObject(int id) { return byId.get(Integer.valueOf(id)); }

	public IItemBean getParentObject(int id) {
		ItemBean item = byId.get(Integer.valueOf(id));
		return item == null ? null : item.getParent();
	}

	public boolean isIdUsed(int id) { return byId.containsKey(Integer.valueOf(id)); }

	public int nextId() {
		int max = -1;
		for (Integer id : byId.keySet())
			max = Math.max(max, id.intValue());
		return max + 1;
	}

	/** Adds a child under a parent: full name parent.fullName + "." + name; the id given, or a new one if it is taken. */
	public void add(OptionClassBean parent, ItemBean child, int id) {
		child.setId(id < 0 || isIdUsed(id) ? nextId() : id);
		child.setFullName(parent.getFullName() + "." + child.getName());
		child.setParent(parent);
		parent.addChild(child);
		index(child);
	}

	public void addObject(IOptionClassBean parent, IOptionItemBean child, int id) {
		add((OptionClassBean) parent, (ItemBean) child, id);
	}

	private void index(ItemBean item) {
		if (item.getId() >= 0)
			byId.put(Integer.valueOf(item.getId()), item);
		byFullName.put(item.getFullName(), item);
	}

	/** All items, root first, depth first in model order. */
	public ArrayList<ItemBean> getItems() {
		ArrayList<ItemBean> ret = new ArrayList<ItemBean>();
		walk(root, ret);
		return ret;
	}

	private void walk(ItemBean item, ArrayList<ItemBean> ret) {
		ret.add(item);
		if (item instanceof OptionClassBean)
			for (Object child : ((OptionClassBean) item).getChildren())
				walk((ItemBean) child, ret);
	}

	/**
	 * Sets each option class's quantity from its picked descendants: 1 when any is picked and the class has no
	 * quantity of its own, 0 when none is. The root stays at 1.
	 */
	public void deriveClassQuantities() {
		derive(root);
		root.setQuantity(1);
	}

	private boolean derive(ItemBean item) {
		if (!(item instanceof OptionClassBean))
			return item.getQuantity() > 0;
		boolean any = false;
		for (Object child : ((OptionClassBean) item).getChildren())
			any |= derive((ItemBean) child);
		if (!any)
			item.setQuantity(0);
		else if (item.getQuantity() <= 0)
			item.setQuantity(1);
		return any;
	}

	public PropertyList getProperties() { return root.getProperties(); }
	public boolean exists(String name) { return root.getProperties().exist(name); }
	public String getStringProperty(String name) { return root.getStringProperty(name); }

	public String getPropertyScope(String propName) {
		String scope = scopes.get(propName);
		return scope == null ? GLOBAL : scope;
	}

	public void setPropertyScope(String propName, String scope) {
		if (scope == null || scope.length() == 0)
			scopes.remove(propName);
		else
			scopes.put(propName, scope.toLowerCase());
	}

	/** Sets or creates a string model property. */
	public void set(String name, String value) { root.set(name, value); }
	public void set(IProperty property) { root.set(property); }

	public Map getInputProperties() { return propertiesOfScope(INPUT); }
	public Map getOutputProperties() { return propertiesOfScope(OUTPUT); }

	private Map<String,IProperty> propertiesOfScope(String scope) {
		Map<String,IProperty> ret = new LinkedHashMap<String,IProperty>();
		for (IProperty p : root.getProperties().getProperties())
			if (scope.equals(getPropertyScope(p.getName())))
				ret.put(p.getName(), p);
		return ret;
	}

	public String toString() { return "Model " + getFullName() + " (" + getPath() + ")"; }
}
