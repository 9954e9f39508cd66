package com.selnolia.api.apps.configurator;

/**
 * This interface is the data type for an associated product data element.
 */
public interface IAssociatedProductStruct
{
  public void setProductId(String productId);
  public void setQuantity(int qty);
  public void setProductUOM(String productUOM);
  public void setModelPrice(double modelPrice);
  public void setId(int id);

  /**
   * Quantity and id are primitives, so an unset value reads as 0, never null.
   */
  public String getProductId();
  public int getQuantity();
  public String getProductUOM();
  public double getModelPrice();
  public int getId();
}
