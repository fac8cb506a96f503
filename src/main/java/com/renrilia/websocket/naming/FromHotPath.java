/*
 * Adapts the generic HotPath loader to WSDescriptor objects, with a configurable default
 * implementation class and the same log label as the classpath and local loaders.
 */
package com.renrilia.websocket.naming;

import com.renrilia.naming.impl.HotPath;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.websocket.WSDescriptor;

/**
 * 从热加载路径中加载WebSocket定义
 */
public class FromHotPath extends HotPath<WSDescriptor> {


    /**
     * 默认实现类
     */
    protected String dftClass = WSDescriptor.Default.class.getName();

    public String getDefaultClass() {
        return this.dftClass;
    }

    protected String getLogActivity() {
        return "WebsocketLoading";
    }

    @Override
    public void configure(Properties p) {
        // The default class is assigned first and the superclass is configured after it, so
        // getDefaultClass already returns the new value.
        this.dftClass = PropertiesConstants.getString(p, "dftClass", this.dftClass, true);
        super.configure(p);
    }
}
