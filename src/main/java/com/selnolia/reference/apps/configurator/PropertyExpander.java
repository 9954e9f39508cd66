package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.main.ConfigState;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Same lookup as ParentExpander, except the state fallback is one lookup by the full name with no
 * ancestor walk. Date properties are also formatted.
 */
public class PropertyExpander implements IExpansionHandler
{
	private final static Logger log = Logger.getLogger(PropertyExpander.class);
	
	/**
	 * Expand the property names in the given message. If a message contains a 
	 * property name in braces, the value of that property is set in
	 * its place in the message. 
	 *
	 * The syntax to be used to reference properties is specified below.
	 * {name}
	 * {name,defaultvalue}
	 * {name,defaultvalue,picturestring}
	 * {name,defaultvalue,picturestring,donotcheckmodel}
	 * {name,,picturestring,donotcheckmodel}
	 *
	 * name  - the name of the of the property whose value is to be substituted.
	 * picturestring - if specified, it is used as the picture string when formatting the value
	 * picturestring applies only to numeric and date values
	 * The picture string format is interpreted to have the following:
	 * 0 char represents a digit that should always be displayed. 
	 * # char represents a digit that should not be displayed if value is 0
	 * , char the comma symbol
	 * . char the decimal point
	 * $ char the dollar symbol
	 * % char the percent symbol
	 * * references an instance of a model by its name. Eg 'model_123' / 'local'.
	 * . references an instance of an item relative to the current item.
	 * .item Eg '.pane' would refer to the 'pane' property of the current item
	 * .instance.item Eg '.mykitchen.pane' would refer to the 'pane' property of the mykitchen item
	 * *.  - refers to the current model being configured.
	 * *.model_123.path.item - refers to the 'item' property of an absolute path item.
	 * the 'special' forms are not used when checking the local rules state to retrieve the
	 * value of 'name'. But are used lookup 'name' in the model. 
	 * 
	 * donotcheckmodel - if not set model lookups are performed.
	 *
	 * @param iState the state with the required state information.
	 * @param args the argument array of the function. The arguments to this should be present in the following order:
	 * - 0 : name
	 * - 1 : defaultValue. If this is defined and the lookup fails, just use the defaultValue
	 * - 2 : pictureString. This is used for formatting numeric values (integer , float , etc ) and date values.
	 * - 3 : doModelLookup - this is to turn off lookup in the model
	 * @return String containing the expanded text
	 */
	public String handle( IState iState,
						 ArrayList args)
	{

		// With no arguments the result is the empty string.
		String ret = "";
		
		if (args.size() > 0) {
			
			ConfigState state = (ConfigState) iState;
			String propName = (String) args.get(0);
			String defaultString = "";
			String pictureString = null;
			boolean doModelLookup = true;

			IStateEntry se = null;
			IProperty prop = null;
			IItemBean curItem = (IItemBean) iState.getCurrentObject();
			
			if (args.size() > 1) {
				defaultString = (String) args.get(1);
			}

			if (args.size() > 2) {
				pictureString = (String) args.get(2);
			}
			
			 // Default behavior is to lookup in the model
			if (args.size() > 3) {
				String test = (String) args.get(3);
				// Only "false", in any case, disables model lookup.
				if ( test.equalsIgnoreCase( "false" ) ) {
					doModelLookup = false;
				}
			}
			   
		    //	 Calculate the correct property name to lookup in context 
			if (propName.startsWith(".")) {
				// ".pane" on current item "kitchen.wall" becomes "kitchen.wall.pane".
				propName = curItem.getFullName() + propName;
			  } else if (propName.startsWith("*.") && propName.indexOf( ".", 2 ) > 0 ) {
			  	// "*.a.b" with model "m" becomes "m.a.b". "*.x" is left unchanged.
			  	propName = state.getModel().getFullName() + propName.substring( 1 );
			  } else if ( propName.indexOf( '.' ) <= 0 ) {
			  	  	// A plain name with no dot is first tried under the current item.
			  	  	se = state.getStateEntry( curItem.getFullName(), propName );
			  }		
			   
			//
			// STEP 1
			// We cannot find a local path value for the above
			// Try finding if a local property
			// Get the name of the property
			if ( se == null ) {

				if (doModelLookup) {
					// Splits at the last dot: "m.a.b" gives path "m.a" and name "b". With no dot,
					// the current item is used.
					int idx = propName.lastIndexOf('.');

					// This is a property for the current item
					String path = curItem.getFullName();

					String name = propName;

					if (idx >= 0) {
						path = propName.substring(0, idx);
						name = propName.substring(idx + 1);
					}

					try {
						IItemBean ib = state.getModel().getObject(
								path);

						if (ib != null) {
							prop = ib.getProperties().get(name);
						}
					} catch (ConfiguratorException ce) { }
				}
				
				if ( prop == null ) {
					
					// Therefore we fallback to checking the global cache
					// Get the property from the global state
					se = state.getStateEntry(propName);

					if (se != null) {
						prop = se.getProperty();
					}
				}
			}
			else {
				prop = se.getProperty();
			}
			   
			if (prop != null) {
				try {
					Object[] v = new Object[1];
					String fmtString = "{0}";

					v[0] = prop.getValue(); 

					// Property types: 0 string, 1 float, 3 integer, 6 date
					switch (prop.getType()) {
						case 1:
							if (pictureString != null && pictureString.trim().length() != 0) {
								// The picture string is inserted verbatim. An invalid one throws
								// and yields the default string.
								fmtString = "{0,number," + pictureString + "}";
							} else {
								// At most one decimal digit is shown: 2.0 becomes "2".
								fmtString = "{0,number,#.#}";
							}
							
							break;
							
						case 3:
							if (pictureString != null && pictureString.trim().length() != 0) {
								fmtString = "{0,number," + pictureString + "}";
							} else {
								fmtString = "{0,number,integer}";
							}
							
							break;
							
						// The picture is a date pattern, e.g. "yyyy-MM-dd". A value that is
						// neither a Date nor a Number throws and falls back to the default.
						case 6:
							if (pictureString != null && pictureString.trim().length() != 0) {
								fmtString = "{0,date," + pictureString + "}";
							} else {
								fmtString = "{0,date}";
							}
							
							break;
						case 0:
							fmtString = "{0}";
							
							break;

					}
					
					ret = MessageFormat.format(fmtString, v);
				} catch (Exception e) {
					log.error("Parse error formatting a message" + e.toString());
					
					if ( iState.getLog() != null ) {
						iState.log( e.toString() );
					}
					
					// Any formatting failure returns the default string.
					ret = defaultString;
				}
			} else {
				// Not found: the default string is returned, "" when no second argument was given.
				ret = defaultString;
			}
		}
		
		return ret;
	}

}
