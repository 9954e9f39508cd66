/*
 * Flattens each BOM into a map from dot path to line, walking depth-first from the major line
 * item, then compares the two maps by key. compare first goes through the old paths in insertion
 * order, producing REMOVED or QUANTITY_CHANGED entries. It then goes through the new paths missing
 * from the old map, producing ADDED entries, so additions always come after the other kinds in the
 * result.
 */
package com.selnolia.reference.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares two BOMs line by line. Lines are matched by their path (the dot path of
 * the line names from the root); each line added, removed or whose quantity changed
 * gives one IBomDifference.
 */
public class BomComparator {

	private ILineItemContainer m_oldBom;
	private ILineItemContainer m_newBom;

	public BomComparator(ILineItemContainer oldBom, ILineItemContainer newBom) {
		m_oldBom = oldBom;
		m_newBom = newBom;
	}

	public List compare() {
		Map<String, ILineItem> oldLines = buildPathMap(m_oldBom);
		Map<String, ILineItem> newLines = buildPathMap(m_newBom);
		ArrayList<IBomDifference> ret = new ArrayList<IBomDifference>();

		for (Map.Entry<String, ILineItem> entry : oldLines.entrySet()) {
			ILineItem newLine = newLines.get(entry.getKey());
			// Example: old "Car.Wheel" with quantity 4 and new "Car.Wheel" with quantity 5 gives
			// QUANTITY_CHANGED 4 to 5, and a path found only in the old map gives REMOVED with 0
			// as the new quantity.
			int oldQty = entry.getValue().getQuantity();
			if (newLine == null) {
				ret.add(new Difference(entry.getKey(), IBomDifference.REMOVED, oldQty, 0));
			} else if (newLine.getQuantity() != oldQty) {
				ret.add(new Difference(entry.getKey(), IBomDifference.QUANTITY_CHANGED, oldQty, newLine.getQuantity()));
			}
		}
		for (Map.Entry<String, ILineItem> entry : newLines.entrySet()) {
			if (!oldLines.containsKey(entry.getKey())) {
				// Added lines report 0 as their old quantity.
				ret.add(new Difference(entry.getKey(), IBomDifference.ADDED, 0, entry.getValue().getQuantity()));
			}
		}
		return ret;
	}

	protected Map<String, ILineItem> buildPathMap(ILineItemContainer bom) {
		Map<String, ILineItem> ret = new LinkedHashMap<String, ILineItem>();
		// A null BOM, or one with no major line item, gives an empty map, so every line of the
		// other BOM shows up as added or removed.
		if (bom != null && bom.getMajorLineItem() != null) {
			addLines(ret, null, bom.getMajorLineItem());
		}
		return ret;
	}

	private void addLines(Map<String, ILineItem> map, String parentPath, ILineItem line) {
		// The root's path is its name alone, and child "Wheel" under "Car" becomes "Car.Wheel";
		// siblings with the same name share a path, so the later one replaces the earlier one in
		// the map.
		String path = (parentPath == null) ? line.getName() : parentPath + "." + line.getName();
		map.put(path, line);
		ArrayList children = line.getLineItems();
		// A null child list counts as no children.
		for (int i = 0; children != null && i < children.size(); i++) {
			addLines(map, path, (ILineItem) children.get(i));
		}
	}

	/** One difference between the two BOMs. */
	public static class Difference implements IBomDifference {
		private String m_path;
		private String m_kind;
		private int m_oldQuantity;
		private int m_newQuantity;

		public Difference(String path, String kind, int oldQuantity, int newQuantity) {
			m_path = path;
			m_kind = kind;
			m_oldQuantity = oldQuantity;
			m_newQuantity = newQuantity;
		}

		public String getPath() { return m_path; }
		public String getKind() { return m_kind; }
		public int getOldQuantity() { return m_oldQuantity; }
		public int getNewQuantity() { return m_newQuantity; }
	}
}
