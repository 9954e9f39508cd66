package com.selnolia.api.apps.configurator;

//---------------------------------------------------------------
// This interface is used to pass back the price summary information from the pricing engine
public interface IPricingSummary
{
  public void setStartPrice(Double startPrice);
  public void setDiscount(Double discount);
  public void setSubTotal(Double subTotal);
  /**
   * Values are boxed Double, so a null result is possible and must be handled before unboxing.
   */
  public Double getStartPrice();
  public Double getDiscount();
  public Double getSubTotal();
}
