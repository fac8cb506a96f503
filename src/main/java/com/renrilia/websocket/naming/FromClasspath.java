/*
 * Adapts the generic Classpath loader to WSDescriptor objects, giving it a default implementation
 * class, replaceable through the "dftClass" property, and a log activity label.
 */
package com.renrilia.websocket.naming;

import com.renrilia.naming.impl.Classpath;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.websocket.WSDescriptor;

/**
 * 从类路径中加载WebSocket定义
 *
 */
public class FromClasspath extends Classpath<WSDescriptor> {


    protected String dftClass = WSDescriptor.Default.class.getName();

    public String getDefaultClass() {
        return dftClass;
    }

    protected String getLogActivity() {
        return "WebsocketLoading";
    }

    @Override
    public void configure(Properties p) {
        // This is set before super.configure runs, so any read of getDefaultClass during that call
        // sees the configured name.
        this.dftClass = PropertiesConstants.getString(p, "dftClass", this.dftClass, true);
        super.configure(p);
    }
}
