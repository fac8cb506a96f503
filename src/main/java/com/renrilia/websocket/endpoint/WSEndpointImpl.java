/*
 * Serves as the default server endpoint at "/ws". Each container callback first hands the event to
 * the matching base do method. Only when no logiclet is configured does it fall back: it greets
 * and closes on open, logs on close and on error, and echoes text and binary messages back to the
 * sender.
 */
package com.renrilia.websocket.endpoint;

import jakarta.websocket.CloseReason;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.RemoteEndpoint;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 
 * Endpoint : runs the configured event logiclets, and logs or echoes by default.
 *
 */
@ServerEndpoint("/ws")
public class WSEndpointImpl extends WSEndpointBase{
    
	/**
	 * Without an on-open logiclet, sends a demo greeting and closes the connection.
	 * 
	 * @param config
	 */
	@OnOpen
	public void onOpen(Session session,EndpointConfig config) {
	    // The fallback sends two text frames and then closes with CANNOT_ACCEPT (1003); a send or
	    // close failure is logged and not rethrown.
	    if(!doOpen(session, config)) {
	        LOG.info("WebSocket connect:{}",session.getRequestURI());
	        RemoteEndpoint.Basic basic = session.getBasicRemote();
	        try{
	            
	            //远程发送消息  
	            basic.sendText("hello,this is a demo websocket service.");
	            basic.sendText("This connection will be closed.88");
	            /*关闭*/
	            session.close(new CloseReason(CloseReason.CloseCodes.CANNOT_ACCEPT, "It is just a demo."));
	        }catch(Exception ex) {
	            LOG.error("Failed to send message.", ex);
	        }
	    } 
	}



	@OnClose
	public void onClose(Session session,CloseReason reason) {
		if(!doClose(session, reason)) {
		    LOG.info("WebSocket closed:{}-{}", reason.getCloseCode().getCode(),reason.getReasonPhrase());
		}
	}



	@OnError
	public void onError(Session session,Throwable t) {
		if(!doError(session, t)) {
		    LOG.info("WebSocket error:{}",t.getMessage());
		}
	}



	/**
	 * In the echo path an IOException from sendText is not caught and propagates to the container.
	 */
	@OnMessage
	public void onText(Session session,String msg) throws IOException {
	    if(!doText(session, msg)) {
	        LOG.info("Text = {}",msg);
	        RemoteEndpoint.Basic basic = session.getBasicRemote();
	        basic.sendText(msg);
	    }
	}


	@OnMessage
	public void onData(Session session,byte[] data) throws IOException {
	    if(!doData(session, data)) {
	        // Only the payload length is logged, not its bytes, before the data is echoed back
	        // unchanged.
	        LOG.info("Data Echo = {}",data.length);
	        RemoteEndpoint.Basic basic = session.getBasicRemote();
	        basic.sendBinary(ByteBuffer.wrap(data));
	    }
	}
}
