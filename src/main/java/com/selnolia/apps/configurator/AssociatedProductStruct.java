package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IAssociatedProductStruct;

/** This class is the data type for an associated product data element.
  */

public class AssociatedProductStruct implements IAssociatedProductStruct
{
  private String productId;
  private int    quantity;
  private String productUOM;
  private double modelPrice;
  private int id;

  /**
   * Leaves quantity and id at 0, the price at 0.0 and both strings null.
   */
  public AssociatedProductStruct() {
  
  }
  
  /**
   * The boxed arguments are unboxed into primitive fields, so a null qty, basePrice or ID throws
   * NullPointerException here.
   */
  public AssociatedProductStruct(String pId, Integer qty, String uom, Double basePrice, Integer ID) {
    this.productId = pId;
    this.quantity = qty;
    this.productUOM = uom;
    this.modelPrice = basePrice;
    this.id = ID;
  }

  /**
   * Returns the productId.
   * @return String
   */
  public String getProductId()
  {
    return this.productId;
  }

  public String getProductUOM()
  {
    return this.productUOM;
  }

  public int getQuantity()
  {
    return this.quantity;
  }

  /**
   * Sets the productId.
   * @param id The productId to set
   */
  public void setProductId( String id ) {
    this.productId = id;
  }
  
  /**
   * Sets the product UOM
   * @param uom
   */
  
  public void setProductUOM(String uom) {
    this.productUOM = uom;
  }
  
  public void setQuantity( int qty ) {
    this.quantity = qty;
  }
  
  /**
   * @return Returns the modelPrice.
   */
  public double getModelPrice() {
    return modelPrice;
  }
  /**
   * @param modelPrice The modelPrice to set.
   */
  public void setModelPrice(double modelPrice) {
    this.modelPrice = modelPrice;
  }
	/* (non-Javadoc)
	 * @see com.selnolia.api.apps.configurator.IAssociatedProductStruct#getId()
	 */
	public int getId()
	{
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.selnolia.api.apps.configurator.IAssociatedProductStruct#setId(int)
	 */
	public void setId(int ID)
	{
		this.id = ID; 
	}

}
