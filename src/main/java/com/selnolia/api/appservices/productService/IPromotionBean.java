/*
 * Read-only promotion data: link, description, key, requested SKU, and add-to-cart SKU and
 * quantity.
 */
package com.selnolia.api.appservices.productService;

public interface IPromotionBean
{
	public String getURL(); 
	public String getAddToCartSku();
	public Long getAddToCartQty();
	public Long getPromotionKey(); 
	public String getDescription(); 
	public String getRequestSKU();
}
