/*
 * Binds the XML inner loader to WSDescriptor objects named "endpoint", with a default
 * implementation class that the "dftClass" property can replace.
 */
package com.renrilia.websocket.naming;

import com.renrilia.naming.impl.XmlInner;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.websocket.WSDescriptor;

public class Inner
        extends XmlInner<WSDescriptor> {

    protected String dftClass = WSDescriptor.Default.class.getName();

    public String getObjectName() {
        return "endpoint";
    }

    public String getDefaultClass() {
        return dftClass;
    }

    public void configure(Properties p) {
        // Only dftClass is read here; unlike the path loaders, no superclass configure is called.
        dftClass = PropertiesConstants.getString(p, "dftClass", dftClass, true);
    }

}
