/*
 * Describes a websocket endpoint by URL path and endpoint class, and turns that description into a
 * ServerEndpointConfig. The abstract base checks the settings in build, creates the config and
 * then calls the onBuild hook. The default implementation reads the path and class from
 * properties, and from XML it also compiles five event logiclets. It stores these logiclets in the
 * config's user properties under the event names that the endpoint base later looks up in the
 * session's user properties. When no path is configured, the path falls back to the value of the
 * class's ServerEndpoint annotation.
 */
package com.renrilia.websocket;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.Configurable;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.websocket.endpoint.WSEndpointImpl;
import com.renrilia.xscript.Logiclet;
import com.renrilia.xscript.Script;

import jakarta.websocket.server.ServerEndpoint;
import jakarta.websocket.server.ServerEndpointConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public interface WSDescriptor {
    
    /**
     * The path of endpoint
     */
    public String getPath();
    
    
    
    /**
     * The endpoint class
     */
    public Class<?> getEndpointClass();
    
    
    
    
    
    /**
     * Build server endpoint config
     */
    public ServerEndpointConfig build();
    
    
    /**
     * Holds the path and endpoint class and performs the validated build; subclasses add extra
     * config contents through onBuild.
     */
    public static abstract class Abstract implements WSDescriptor{
        
        protected static final Logger LOG = LoggerFactory.getLogger(WSDescriptor.Abstract.class);
        
        protected String path;
        
        /**
         * Defaults to WSEndpointImpl, so a descriptor that never names a class gets the
         * logiclet-driven endpoint, which falls back to demo behaviour.
         */
        protected Class<?> clazz = WSEndpointImpl.class;
        
        @Override
        public String getPath() {
            return path;
        }

        @Override
        public Class<?> getEndpointClass() {
            return clazz;
        }
        
        
        
        public void setPath(String path) {
            this.path = path;
        }

        public void setEndpointClass(Class<?> clazz) {
            this.clazz = clazz;
        }

        /**
         * Logs the problem and returns null instead of throwing, so callers must check for null.
         * For example, the path "ws" gives null because it lacks the leading slash, while "/chat"
         * with the default class gives a config.
         */
        @Override
        public ServerEndpointConfig build() {
            
            if(StringUtils.isEmpty(path) || !path.startsWith("/")){
                LOG.error("Websocket path must not be null or must start with / , Ignored.");
                return null;
            }
            
            if(clazz == null){
                LOG.error("Websocket endpoint class can not be null , Ignored");
                return null;
            }
            
            // Only the annotation's presence is checked; its own value is ignored here, and the
            // descriptor path passed to the builder is what the config carries.
            ServerEndpoint anno = clazz.getAnnotation(ServerEndpoint.class);
            if (anno == null){
                LOG.error("Websocket endpoint class must be assignable from Endpoint class or be annotated as ServerEndpoint class");
                return null;
            }
            
            ServerEndpointConfig baseConfig = ServerEndpointConfig.Builder.create(clazz, path).build();
            // Runs after the config exists so that subclasses can write into its user properties
            // before it is returned.
            onBuild(baseConfig);
            return baseConfig;
        }
        
        
        /**
         * No-op hook for subclasses.
         */
        protected void onBuild(ServerEndpointConfig config) {
            
        }
        
    }

    public static class Default extends Abstract implements Configurable,XMLConfigurable{
        
        protected Logiclet onOpen;
        
        protected Logiclet onClose;
        
        protected Logiclet onText;
        
        protected Logiclet onData;
        
        protected Logiclet onError;

        /**
         * The current class is passed as the fallback, so an empty or unloadable class name keeps
         * the existing class. For example, with no path and no class set, clazz stays
         * WSEndpointImpl and path becomes its annotation value "/ws".
         */
        @Override
        public void configure(Properties properties) {
            
            this.path = PropertiesConstants.getString(properties, "path","",true);
            
            this.clazz = loadClass(PropertiesConstants.getString(properties, "class","",true), this.clazz);
            
            if(StringUtils.isEmpty(this.path) && this.clazz!=null){
                ServerEndpoint anno = this.clazz.getAnnotation(ServerEndpoint.class);
                if(anno != null){
                   this.path = anno.value();
                }
            }
        }
        
        
        
        /**
         * Returns defaultClass when the name is empty or when loading through the Settings class
         * loader throws; in the failure case the error is only logged.
         */
        protected Class<?> loadClass(String className,Class<?> defaultClass){
            
            Class<?> clazz = defaultClass;
            
            if(StringUtils.isNotEmpty(className)){
                ClassLoader classLoader = Settings.getClassLoader();
                try{
                    clazz = classLoader.loadClass(className);
                }catch(Exception ex){
                    LOG.error("Can not load class:{}",className);
                }
            }
            return clazz;
        }

        /**
         * configure(props) runs first so the path and class are resolved from the element's
         * properties before the event logiclets are compiled from the same property view.
         */
        @Override
        public void configure(Element element, Properties properties) {
            
            XmlElementProperties props = new XmlElementProperties(element,properties);
            this.configure(props);
            
            this.onOpen = Script.createLogiclet(element,"on-open",props,null);
            this.onClose = Script.createLogiclet(element,"on-close",props,null);
            this.onError = Script.createLogiclet(element,"on-error",props,null);
            this.onData = Script.createLogiclet(element,"on-data",props,null);
            this.onText = Script.createLogiclet(element,"on-text",props,null);            
        }
        
        /**
         * Copies every event slot into the config, including any slot that configure left null.
         */
        @Override
        protected void onBuild(ServerEndpointConfig config) {
            this.addEventLogiclet(config, "on-open", this.onOpen);
            this.addEventLogiclet(config, "on-close", this.onClose);
            this.addEventLogiclet(config, "on-error", this.onError);
            this.addEventLogiclet(config, "on-text", this.onText);
            this.addEventLogiclet(config, "on-data", this.onData);            
        }
        

        /**
         * Stores the logiclet under the event name, which is the key the endpoint base reads back
         * per session.
         */
        protected void addEventLogiclet(ServerEndpointConfig config,String event,Logiclet logiclet) {
            config.getUserProperties().put(event,logiclet);
        }
    }
}
