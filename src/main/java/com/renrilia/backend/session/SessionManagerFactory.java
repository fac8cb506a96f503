/*
 * Builds the process's SessionManager from configuration and hands it out. configure reads the
 * master and secondary settings files and asks Factory for the class named by "module". If
 * creation fails, it falls back to LocalSessionManager. getSessionManager returns null until
 * configure has run.
 */
package com.renrilia.backend.session;

import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.Configurable;
import com.renrilia.util.Factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManagerFactory
        implements Configurable {

    protected static final Logger LOG = LoggerFactory.getLogger(SessionManagerFactory.class);

    protected final static String DEFAULT = ResourceFactory.getResourcePath("/renrilia.session.xml");

    protected SessionManager sessionManager = null;

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void configure(Properties props) {
        // Both files default to the same bundled renrilia.session.xml. LocalSessionManager is the
        // module used when none is named.
        String srcFile = PropertiesConstants.getString(props, "session.master", DEFAULT);
        String secondaryFile = PropertiesConstants.getString(props, "session.secondary", DEFAULT);

        Factory<SessionManager> f = new Factory<>();

        try {
            sessionManager = f.newInstanceFromPath(srcFile, secondaryFile, props, "module", LocalSessionManager.class.getName());
        } catch (Exception ex) {
            // The fallback is constructed but never configured, so it keeps the 300-second cleanup
            // interval.
            LOG.error("Failed to create session manager:{}", srcFile);
            sessionManager = new LocalSessionManager();
        }
    }

    /**
     * Ignores this instance and returns the manager of the factory registered with Settings, which
     * may not be this one.
     */
    public SessionManager getDefault(){
        SessionManagerFactory f =
                Settings.getToolkit(SessionManagerFactory.class);

        return f.getSessionManager();
    }

}
