/*
 * Dispatches websocket events to logiclets that are found in the session's user properties under
 * "on-open", "on-close", "on-text", "on-data" and "on-error". Each do method returns false when no
 * logiclet is present, which lets the caller run its own default. Otherwise it builds a fresh
 * LogicletContext over WSSessionProperties, with Settings.get() as the parent, and puts the
 * session under "$session". It then sets the event's variables and runs the logiclet against an
 * empty JSON root. A failure is logged at info level and the method still returns true.
 */
package com.renrilia.websocket.endpoint;

import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.websocket.WSSessionProperties;
import com.renrilia.xscript.Logiclet;
import com.renrilia.xscript.LogicletContext;
import com.renrilia.xscript.dom.XsObject;
import com.renrilia.xscript.dom.json.JsonObject;

import jakarta.websocket.CloseReason;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.Session;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WSEndpointBase{
    
    protected static final Logger LOG = LoggerFactory.getLogger(WSEndpointBase.class);
    
    /**
     * Context key under which scripts can reach the raw Session object during an event.
     */
    protected static final String SESSION_CONTEXT_ID = "$session";
    

    /**
     * True means a logiclet was found and run, even if it threw, so the caller skips its default
     * handling.
     */
    protected boolean doOpen(Session session,EndpointConfig config) {
        Logiclet onOpen = (Logiclet)session.getUserProperties().get("on-open");
        if(onOpen!=null) {
            LogicletContext logicletContext = new LogicletContext(new WSSessionProperties(session,Settings.get()));
            try {
                logicletContext.setObject(SESSION_CONTEXT_ID, session);
                XsObject doc = new JsonObject("root",new HashMap<>());
                // The same empty document serves as both the root and the current node for the
                // logiclet.
                onOpen.execute(doc, doc, logicletContext, null);
            }catch(Exception ex) {
                LOG.info("Failed to execute on-open event", ex);
            }finally {
                // Removing the session in finally clears the reference even when the logiclet
                // throws.
                logicletContext.removeObject(SESSION_CONTEXT_ID);
            }
            return true;
        }
        return false;
    }
    
    
    
    /**
     * Exposes "$status" as the numeric close code (for example 1000 for a normal closure) and
     * "$reason" as the close phrase.
     */
    public boolean doClose(Session session,CloseReason reason) {
        Logiclet onClose = (Logiclet)session.getUserProperties().get("on-close");
        if(onClose!=null) {
            LogicletContext logicletContext = new LogicletContext(new WSSessionProperties(session,Settings.get()));
            try {
                logicletContext.setObject(SESSION_CONTEXT_ID, session);
                PropertiesConstants.setInt(logicletContext, "$status", reason.getCloseCode().getCode());
                PropertiesConstants.setString(logicletContext, "$reason", reason.getReasonPhrase());
                XsObject doc = new JsonObject("root",new HashMap<>());
                onClose.execute(doc, doc, logicletContext, null);
            }catch(Exception ex) {
                LOG.info("Failed to execute on-close event", ex);
            }finally {
                logicletContext.removeObject(SESSION_CONTEXT_ID);
            }
            return true;
        }
        return false;
    }
    
    /**
     * The received text message is exposed to the logiclet as "$text".
     */
    public boolean doText(Session session,String text) {
        Logiclet onText = (Logiclet)session.getUserProperties().get("on-text");
        if(onText!=null) {
            LogicletContext logicletContext = new LogicletContext(new WSSessionProperties(session,Settings.get()));
            try {
                logicletContext.setObject(SESSION_CONTEXT_ID, session);
                PropertiesConstants.setString(logicletContext, "$text", text);
                XsObject doc = new JsonObject("root",new HashMap<>());
                onText.execute(doc, doc, logicletContext, null); 
            }catch(Exception ex) {
                LOG.info("Failed to execute on-text event", ex);
            }finally {
                logicletContext.removeObject(SESSION_CONTEXT_ID);
            }
            return true;
        }
        return false;
    }
    
    
    public boolean doData(Session session,byte[] data)  {
        Logiclet onData = (Logiclet)session.getUserProperties().get("on-data");
        if(onData!=null) {
            LogicletContext logicletContext = new LogicletContext(new WSSessionProperties(session,Settings.get()));
            try {
                logicletContext.setObject(SESSION_CONTEXT_ID, session);
                // Binary payloads are passed as a Base64 string because context variables are set
                // as strings; for example the bytes {1, 2, 3} become "AQID".
                PropertiesConstants.setString(logicletContext, "$data", Base64.encodeBase64String(data));
                XsObject doc = new JsonObject("root",new HashMap<>());
                onData.execute(doc, doc, logicletContext, null);  
            }catch(Exception ex) {
                LOG.info("Failed to execute on-data event", ex);
            }finally {
                logicletContext.removeObject(SESSION_CONTEXT_ID);
            }
            return true;
        }
        return false;
    }
    
    public boolean doError(Session session,Throwable t) {
        Logiclet onError = (Logiclet)session.getUserProperties().get("on-error");
        if(onError!=null) {
            LogicletContext logicletContext = new LogicletContext(new WSSessionProperties(session,Settings.get()));
            try {
                logicletContext.setObject(SESSION_CONTEXT_ID, session);
                // "$error" carries only the throwable's message, so an exception without a message
                // passes null.
                PropertiesConstants.setString(logicletContext, "$error", t.getMessage());
                XsObject doc = new JsonObject("root",new HashMap<>());
                onError.execute(doc, doc, logicletContext, null);  
            }catch(Exception ex) {
                LOG.info("Failed to execute on-error event", ex);
            }finally {
                logicletContext.removeObject(SESSION_CONTEXT_ID);
            }
            return true;
        }
        return false;
    }
}
