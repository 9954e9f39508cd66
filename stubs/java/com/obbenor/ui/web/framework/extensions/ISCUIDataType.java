// Stand-in for the vendor UI framework: ISCUIDataType (a named data type of an XAPI attribute).
package com.obbenor.ui.web.framework.extensions;

public interface ISCUIDataType {

	String getName();
}
