/*
 * Binds the XML outer loader to WSDescriptor objects named "endpoint", with a replaceable default
 * class and an empty default xrc.
 */
package com.renrilia.websocket.naming;

import com.renrilia.naming.impl.XmlOuter;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.websocket.WSDescriptor;

public class Outer
        extends XmlOuter<WSDescriptor> {

    protected String dftClass = WSDescriptor.Default.class.getName();

    public String getObjectName() {
        return "endpoint";
    }

    public String getDefaultClass() {
        return dftClass;
    }

    public String getDefaultXrc() {
        return "";
    }

    public void configure(Properties p) {
        // Unlike the other loaders here, this reads "dftClass" without the trailing true argument,
        // and the current value remains the default.
        dftClass = PropertiesConstants.getString(p, "dftClass", dftClass);
    }

}
