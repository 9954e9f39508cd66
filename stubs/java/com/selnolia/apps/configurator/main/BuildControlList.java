// Stand-in for the configurator engine: lists the option classes of a model (depth first, model order, without the root).
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.apps.configurator.bean.ItemBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;

import java.util.ArrayList;

public class BuildControlList {
	private IModelBean model;
	private ArrayList controls = new ArrayList();

	public BuildControlList(IModelBean model) {
		this.model = model;
	}

	public void doWalk() {
		controls = new ArrayList();
		if (model == null)
			return;
		try {
			ItemBean root = (ItemBean) model.getObject(model.getFullName());
			if (root instanceof OptionClassBean)
				for (Object child : ((OptionClassBean) root).getChildren())
					walk((ItemBean) child);
		} catch (com.selnolia.api.apps.configurator.ConfiguratorException e) {
			// an unknown root lists nothing
		}
	}

	private void walk(ItemBean item) {
		if (!(item instanceof OptionClassBean))
			return;
		controls.add(item);
		for (Object child : ((OptionClassBean) item).getChildren())
			walk((ItemBean) child);
	}

	/** The option classes (OptionClassBean). */
	public ArrayList getControlList() { return controls; }
}
