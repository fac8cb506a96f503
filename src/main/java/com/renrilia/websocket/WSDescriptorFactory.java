/*
 * Keeps the registry of websocket descriptors for the application. configure reads the master and
 * secondary resource paths ("ws.master" and "ws.secondary", both defaulting to the bundled
 * renrilia.websocket.xml) and fills a Naming of descriptors inside a Routine named
 * WebsocketLoading. lookup returns null while no registry has been built. get returns the shared
 * instance registered in the Settings toolkit.
 */
package com.renrilia.websocket;

import com.renrilia.naming.Naming;
import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.Configurable;
import com.renrilia.util.Routine;
import com.renrilia.websocket.naming.Inner;

import java.util.List;

public class WSDescriptorFactory implements Configurable{

    protected static final String DEFAULT = ResourceFactory.getResourcePath("/renrilia.websocket.xml");
    
    protected Naming<WSDescriptor> naming = null;

    @Override
    public void configure(Properties properties) {
        String srcFile  = PropertiesConstants.getString(properties, "ws.master",DEFAULT);
        String secondaryFile = PropertiesConstants.getString(properties, "ws.secondary", DEFAULT);
        Routine.run("WebsocketLoading",()->{
            this.naming = Naming.configure(new Naming<>(Inner.class.getName()), properties, srcFile, secondaryFile);
        });
    }

    public WSDescriptor lookup(String id) {
        return this.naming == null ? null : this.naming.lookup(id);
    }

    public static WSDescriptorFactory get() {
        return Settings.getToolkit(WSDescriptorFactory.class);
    }

    
    /**
     * Fills result from the registry and returns what the registry returns; unlike lookup it does
     * not check for null, so configure must already have run.
     */
    public List<WSDescriptor> list(List<WSDescriptor> result) {
        return this.naming.list(result);
    }

}
