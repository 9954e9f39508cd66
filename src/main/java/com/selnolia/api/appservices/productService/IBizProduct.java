/*
 * Stub product: setters and restore methods do nothing, lead time is zero, suppliers are null, and
 * restoreAndReturnBoolean always returns true.
 */
package com.selnolia.api.appservices.productService;

import java.util.List;

public class IBizProduct {
	public void setProductID(String ProductID) {}
	public void restore() {}
	public Long getLeadTime() { return new Long(0); }
	public void restoreParentCategories() {}
	public List getSuppliers() { return null; }
   public Boolean restoreAndReturnBoolean() { 
      restore(); 
      return new Boolean(true); }
}
