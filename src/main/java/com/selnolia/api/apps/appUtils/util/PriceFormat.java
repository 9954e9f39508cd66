/*
 * Formats prices as currency strings in the current user's locale, for a currency code that is
 * either passed in or taken from the session attribute YIC_CURRENCY, with USD as the default.
 * Construction stores the code and builds DecimalFormatSymbols once from the configurator
 * context's current locale. Each format call sets the precision, looks up a display symbol and
 * formats the amount. The symbol comes from a per-session cache, or else from the
 * configCurrencyUtil mashup, whose answer is then cached. The looked-up symbol is written into the
 * instance's shared m_dfs, so every format call mutates that state before it builds a
 * DecimalFormat from it.
 */
package com.selnolia.api.apps.appUtils.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PriceFormat {
	private static final int DEFAULT_CURRENCY_PRECISION = 2;
	private static final String currencyMashupID = "configCurrencyUtil";
	private static final String currencyDocRoot = "Currency";
	private static final String currencyAttr = "Currency";
	private static final String CURRENCY_SYMBOL_PREFIX = "SIC.CURRENCY_SYMBOL.";
	
	/**
	 * Filled lazily by getUIContext, and reused for the life of the instance once set.
	 */
	private SCUIContext m_uiContext;
	/**
	 * Passed to java.util.Currency.getInstance, which throws IllegalArgumentException for a code
	 * that is not ISO 4217.
	 */
	private String m_currencyCode;
	
	public PriceFormat() {
		init();
	}
	
	public PriceFormat(String currencyCode) {
		init(currencyCode);
	}
	
    /**
     * Formats the price as a currency amount in the current locale.
     * 
     * @param price 
     * @return formatted price string.
     */
    public String format(double price) {
    	SCUIContext uiContext = getUIContext();
    	
    	// Precision starts at 2, and the currency's fraction digits only decide whether it drops
    	// to 0. JPY (0 digits) gives 0, EUR (2) stays 2, and KWD (3) also stays 2.
    	// Pseudo-currencies such as XAU report -1 and also give 0.
    	int precision = PriceFormat.getListPriceDecimalPrecision();
    	int newPrecision=precision;
    	if(m_currencyCode!=null) {
        	try{
            	Currency currency=Currency.getInstance(m_currencyCode);
            	if(currency!=null) {
            		newPrecision = currency.getDefaultFractionDigits();
            	}
    		}catch (Exception e) {
    			// An unrecognised code throws here, and the default precision is kept.
    			newPrecision=precision;
    		}
        }
    	//Currencies without fraction digits are shown without decimals
    	if(newPrecision<1) {
    		precision=0;
    	}
    	if(m_currencyCode != null){
            String currencySymbol="";
            String intCurrencySymbol="";
            // This throws for an invalid code or a failing mashup, and the locale's own symbols
            // are used instead.
            try {
            	//User friendly currency symbol (e.g. $)
                currencySymbol = getCurrencySymbol(m_currencyCode, uiContext);
            }
            catch (Exception e) {
                currencySymbol = m_dfs.getCurrencySymbol();
                intCurrencySymbol = m_dfs.getInternationalCurrencySymbol();    
            }
            // After a successful lookup intCurrencySymbol is still "", so the international symbol
            // in m_dfs becomes empty.
            if(currencySymbol!="" && currencySymbol!=null) {
            	//Set the user-friendly currency symbol (e.g. $)
            	m_dfs.setCurrencySymbol(currencySymbol);
            	m_dfs.setInternationalCurrencySymbol(intCurrencySymbol);
            } else {
            	currencySymbol="$";
                intCurrencySymbol="USD";
            }
    	}
   
        //User locale
    	Locale loc = getCurrentLocale();
        
        //Currency formatter to apply our currency fraction digits
        DecimalFormat currencyFormatter = (DecimalFormat)DecimalFormat.getCurrencyInstance(loc);
        // The replacement symbols keep the locale's pattern but swap in the looked-up symbol, so
        // en_US with "$" formats 123.2 as "$123.20".
        currencyFormatter.setDecimalFormatSymbols(m_dfs);//Set our original decimal format symbols
        // Equal minimum and maximum fix the number of digits, and DecimalFormat rounds HALF_EVEN
        // by default.
        currencyFormatter.setMinimumFractionDigits(precision);
        currencyFormatter.setMaximumFractionDigits(precision);
       
        //Format the double into the user friendly currency (e.g. $123.20)
        String formattedAmount = currencyFormatter.format(price);
       
        return formattedAmount;
    }
    
    public String formatPriceSansCurrencyCode(double price) {
        // No symbol and at most four decimals, with trailing zeros dropped: 12.345678 gives
        // "12.3457" and 5.0 gives "5".
        DecimalFormat df = new DecimalFormat("#0.####");//Shorten to 4 decimals max
        return df.format(price);
    }

    public static int getListPriceDecimalPrecision() {
    	return DEFAULT_CURRENCY_PRECISION;
    }
    
    private void init() {
        // Reads the attribute on the main session, which also holds the cached currency symbols.
        if (getUIContext().getSession().getAttribute("YIC_CURRENCY") == null){
        	init("USD");
        } else {
        	init((String)getUIContext().getSession().getAttribute("YIC_CURRENCY"));
        }
    }
    
	private void init(String currencyCode) {
    	m_currencyCode = currencyCode;
        // Called only to fill m_uiContext before format needs it.
        getUIContext();
    	Locale loc =  getCurrentLocale();
		// Built once from the locale at construction, so a later locale change affects the
		// formatter's pattern but not these symbols.
		m_dfs = new DecimalFormatSymbols(loc);
	}

	private SCUIContext getUIContext() {
		if (m_uiContext == null) {
			// The holder must already contain an "SCUIContext" attribute when this first runs.
			IApplicationContext configContext = ContextHolder.get();
			
	        m_uiContext = (SCUIContext) configContext.getAttribute("SCUIContext");
		}
		return m_uiContext;
	}
	
	private Locale getCurrentLocale() {
		// The cast requires the holder's context to be a ConfiguratorContext.
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		Locale loc =  configContext.getCurrentLocale();
		return loc;		
	}
	
    private String getCurrencySymbol(String currencyCode, SCUIContext uiContext) {
    	// The result is discarded, so this call only validates the code: an unrecognised code
    	// throws before the cache or the mashup is reached.
    	Currency.getInstance(m_currencyCode);
    	
    	String currencySymbol = getCachedCurrencySymbol(currencyCode, uiContext);
    	if (currencySymbol != null) {
    		return currencySymbol;
    	}
    	currencySymbol = "$";
    	
        Document inputDoc = prepareInputDoc(currencyDocRoot, currencyAttr, currencyCode);
        // For "EUR" the input document is <Currency Currency="EUR"/>.
        Element outElement = (Element)SCUIMashupHelper.invokeMashup(currencyMashupID, inputDoc.getDocumentElement(), uiContext);
        Document outDoc = outElement.getOwnerDocument();
        currencySymbol = getCurrencySymbolFromDoc(outDoc);
        // An empty result is cached too, and since "" is not null, later calls return it without
        // invoking the mashup again.
        cacheCurrencySymbol(currencyCode, currencySymbol, uiContext);
        
        return currencySymbol;
    }
    
    private String getCachedCurrencySymbol(String currencyCode, SCUIContext uiContext) {
    	String currencySymbol = null;
    	
    	if (uiContext != null &&
    			uiContext.getSession() != null) {
    		// The key is per currency, e.g. "SIC.CURRENCY_SYMBOL.EUR".
    		currencySymbol = (String)uiContext.getSession().getAttribute(CURRENCY_SYMBOL_PREFIX + currencyCode);
    	}
        
        return currencySymbol;    	
    }

    private void cacheCurrencySymbol(String currencyCode, String currencySymbol, SCUIContext uiContext) {
    	if (uiContext != null &&
    			uiContext.getSession() != null) {
    		uiContext.getSession().setAttribute(CURRENCY_SYMBOL_PREFIX + currencyCode, currencySymbol);
    	}
    }

    /**
     * Build the input document for the mashup.
     * @param rootElement - Root element of the document
     * @param attrName - The name of the attribute of the root element that
     *        will hold the input parameter
     * @param attrValue - The value of the attribute
     * @return Document - Input document
     */
    public static Document prepareInputDoc(String rootElement,
                                           String attrName, 
                                           String attrValue) {
        // Create the document
        Document doc = SCXmlUtils.createDocument(rootElement);
            
        // Set the attribute value of the root element
        if (attrName != null && attrName.length() > 0 &&
          attrValue != null && attrValue.length() > 0) {
          
            // The attribute is set only when both name and value are non-empty; otherwise the
            // document holds just the bare root element.
            Element docElement = doc.getDocumentElement();
            SCXmlUtils.setAttribute(docElement, attrName, attrValue);
          
            Document ownerDoc = docElement.getOwnerDocument();
            return ownerDoc;
        }
        else  {
        // Return the document
            return doc;
        }
    }
    
    public static String getCurrencySymbolFromDoc(Document doc) {
    	String currencySymbol = "";
    	
    	// Only the first Currency child is read, and a non-empty PrefixSymbol wins over
    	// PostfixSymbol. With neither symbol, or no child, the result is "".
    	Element currencyListElement = doc.getDocumentElement();
    	Element currencyElement = null;
    	if (currencyListElement != null) {
    		currencyElement = SCXmlUtils.getChildElement(currencyListElement, currencyDocRoot);
    		if (currencyElement != null) {
    			String presymbol = SCXmlUtils.getAttribute(currencyElement, "PrefixSymbol");
    			String postsymbol = SCXmlUtils.getAttribute(currencyElement, "PostfixSymbol");
    			if (presymbol != null && presymbol.length() > 0) {
    				currencySymbol = presymbol;
    			}
    			else if (postsymbol != null && postsymbol.length() > 0) {
    				currencySymbol = postsymbol;
    			}
    		}
    	}
    	return currencySymbol;
    }
    
    private DecimalFormat m_df = null;
	/**
	 * Shared by all format calls on this instance, each of which may overwrite its currency
	 * symbols.
	 */
	private DecimalFormatSymbols m_dfs = null;
}
