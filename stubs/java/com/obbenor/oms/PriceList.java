// Stand-in for the order-management server: the item and pricing APIs (getItemList, getItemPrice, getCurrencyList) on oms/pricelist.xml and oms/currencies.xml.
package com.obbenor.oms;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

final class PriceList {

	static final String PRICE_LIST = "oms/pricelist.xml";
	static final String CURRENCIES = "oms/currencies.xml";

	private PriceList() {
	}

	/**
	 * {@code <Item><ComplexQuery><Or><Exp Name="ItemID" Value=sku/>..} -> {@code <ItemList><Item ItemID UnitOfMeasure>
	 * <PrimaryInformation EffectiveStartDate EffectiveEndDate/></Item>..}: only the price list's Items named in the Exp
	 * elements; PrimaryInformation has no dates when the Item has none.
	 */
	static Element getItemList(Element input) {
		Map<String, Element> items = items();
		Element root = OmsXml.newRoot("ItemList");
		for (Element exp : elements(input, "Exp")) {
			if (!"ItemID".equals(exp.getAttribute("Name")))
				continue;
			Element item = items.get(exp.getAttribute("Value"));
			if (item == null || hasItem(root, item.getAttribute("ItemID")))
				continue;
			Element out = OmsXml.add(root, "Item");
			out.setAttribute("ItemID", item.getAttribute("ItemID"));
			out.setAttribute("UnitOfMeasure", item.getAttribute("UnitOfMeasure"));
			Element info = OmsXml.add(out, "PrimaryInformation");
			String start = OmsXml.attr(item, "EffectiveStartDate");
			String end = OmsXml.attr(item, "EffectiveEndDate");
			if (start != null)
				info.setAttribute("EffectiveStartDate", start);
			if (end != null)
				info.setAttribute("EffectiveEndDate", end);
		}
		return root;
	}

	/**
	 * {@code <ItemPrice ..><LineItems><LineItem ItemID Quantity UnitOfMeasure LineID/>} -> the same with each LineItem
	 * priced (UnitPrice, ListPrice, LinePrice = ExtendedPrice = UnitPrice x Quantity, adjustments 0) and given a
	 * PriceInfo child; a LineItem whose item has no price gets neither prices nor a child.
	 */
	static Element getItemPrice(Element input) {
		Map<String, Element> items = items();
		Element root = OmsXml.newRoot("ItemPrice");
		for (String a : new String[] { "Currency", "CustomerID", "EnterpriseCode", "OrganizationCode" })
			if (input.hasAttribute(a))
				root.setAttribute(a, input.getAttribute(a));
		Element lines = OmsXml.add(root, "LineItems");
		for (Element in : elements(input, "LineItem")) {
			Element out = OmsXml.add(lines, "LineItem");
			for (String a : new String[] { "LineID", "ItemID", "UnitOfMeasure", "Quantity" })
				if (in.hasAttribute(a))
					out.setAttribute(a, in.getAttribute(a));
			Element item = items.get(in.getAttribute("ItemID"));
			String unit = item == null ? null : OmsXml.attr(item, "UnitPrice");
			if (unit == null)
				continue;
			BigDecimal unitPrice = new BigDecimal(unit);
			String list = OmsXml.attr(item, "ListPrice");
			BigDecimal listPrice = list == null ? unitPrice : new BigDecimal(list);
			BigDecimal qty;
			try {
				String q = OmsXml.attr(in, "Quantity");
				qty = q == null ? BigDecimal.ONE : new BigDecimal(q);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Bad Quantity on LineItem " + in.getAttribute("LineID") + ": " + in.getAttribute("Quantity"));
			}
			String linePrice = plain(unitPrice.multiply(qty));
			out.setAttribute("UnitPrice", plain(unitPrice));
			out.setAttribute("ListPrice", plain(listPrice));
			out.setAttribute("LinePrice", linePrice);
			out.setAttribute("ExtendedPrice", linePrice);
			out.setAttribute("AbsoluteAdjustment", "0");
			out.setAttribute("PercentAdjustment", "0");
			out.setAttribute("LineAdjustment", "0");
			Element info = OmsXml.add(out, "PriceInfo");
			info.setAttribute("PricingDate", new java.sql.Date(System.currentTimeMillis()).toString());
			if (input.hasAttribute("Currency"))
				info.setAttribute("Currency", input.getAttribute("Currency"));
		}
		return root;
	}

	/** {@code <Currency Currency=code/>} -> {@code <CurrencyList><Currency Currency PrefixSymbol ../></CurrencyList>} (only that one). */
	static Element getCurrencyList(Element input) {
		String code = OmsXml.attr(input, "Currency");
		Element root = OmsXml.newRoot("CurrencyList");
		for (Element c : OmsXml.children(OmsXml.parseResource(CURRENCIES), "Currency"))
			if (code == null || code.equals(c.getAttribute("Currency")))
				OmsXml.copyInto(root, c);
		return root;
	}

	/** The price list's Items by ItemID. */
	private static Map<String, Element> items() {
		Map<String, Element> ret = new LinkedHashMap<String, Element>();
		for (Element e : OmsXml.children(OmsXml.parseResource(PRICE_LIST), "Item"))
			ret.put(e.getAttribute("ItemID"), e);
		return ret;
	}

	private static java.util.List<Element> elements(Element parent, String tag) {
		java.util.List<Element> ret = new java.util.ArrayList<Element>();
		org.w3c.dom.NodeList nl = parent.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++)
			ret.add((Element) nl.item(i));
		return ret;
	}

	private static boolean hasItem(Element list, String itemId) {
		for (Element e : OmsXml.children(list, "Item"))
			if (itemId.equals(e.getAttribute("ItemID")))
				return true;
		return false;
	}

	/** 2135 -> "2135", 43.950 -> "43.95". */
	private static String plain(BigDecimal d) {
		BigDecimal s = d.stripTrailingZeros();
		if (s.scale() < 0)
			s = s.setScale(0);
		return s.toPlainString();
	}
}
