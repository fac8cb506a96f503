/*
 * Adapts the generic LocalPath loader to WSDescriptor objects, matching the other path loaders'
 * default class, "dftClass" override and log label.
 */
package com.renrilia.websocket.naming;

import com.renrilia.naming.impl.LocalPath;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.websocket.WSDescriptor;

/**
 * 从本地路径中加载WebSocket定义
 */
public class FromLocalPath extends LocalPath<WSDescriptor> {

    protected String dftClass = WSDescriptor.Default.class.getName();

    public String getDefaultClass() {
        return this.dftClass;
    }

    protected String getLogActivity() {
        return "WebsocketLoading";
    }

    @Override
    public void configure(Properties p) {
        // The current value is passed as the default, so leaving the key unset keeps
        // WSDescriptor.Default.
        this.dftClass = PropertiesConstants.getString(p, "dftClass", this.dftClass, true);
        super.configure(p);
    }
}
