/*
 * Exposes a websocket session as read-only variables for logiclets. "$query" and "$uri" map to the
 * session's query string and request URI. Any other name is looked up first among the path
 * parameters and then among the request parameters. Writes, listing and clearing do nothing, and
 * asMap is always empty.
 */
package com.renrilia.websocket;

import com.renrilia.matcher.CommonMatcher;
import com.renrilia.settings.AbstractProperties;
import com.renrilia.settings.Properties;

import jakarta.websocket.Session;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Websocket session as logiclet context, which is read only.
 *
 */
public class WSSessionProperties extends AbstractProperties{

	/**
	 * Standard query parameter
	 */
	public static final String QUERY = "$query";
	
	public static final String URI = "$uri";
	
	private Session session;
	
	public WSSessionProperties(Session session,Properties parent) {
		super(parent);
		this.session = session;
	}
	
	
	/**
	 * Returns the whole value list in its toString form, so "?a=1&a=2" typically reads back as
	 * "[1, 2]" and a single value as "[1]", not as the bare value.
	 */
	private String getFromParameters(Session session,String name) {
		Map<String, List<String>> map = session.getRequestParameterMap();
		if(map!=null) {
			List<String> found = map.get(name);
			if(found!=null) {
				return found.toString();
			}
		}
		return null;
	}
	
	private String getFromPathParameters(Session session,String name) {
		Map<String, String> map = session.getPathParameters();
		return map==null?null:map.get(name);
	}




	@Override
	protected void set(String name, String value) {
		
	}

	/**
	 * Path parameters win over request parameters with the same name; with no session the result
	 * is null.
	 */
	@Override
	protected String get(String name) {
		String value = null;
		if(this.session != null) {
			switch(name) {
			case QUERY:value = this.session.getQueryString();break;
			case URI:value = this.session.getRequestURI().toString();break;
			default:
				value = this.getFromPathParameters(this.session, name);
				if(StringUtils.isEmpty(value))value = this.getFromParameters(this.session, name);
				break;
			}
			// An empty string is reported as null, so an empty value counts the same as an absent
			// one.
			if(StringUtils.isNotEmpty(value)) {
				return value;
			}
			else {
				return null;
			}
		}
		return value;
	}


	@Override
	public void list(List<Pair<String, String>> result, CommonMatcher excludes) {
		
	}



	public void clear() {
		
	}



	@Override
	public Map<String, Object> asMap() {
		return Collections.emptyMap();
	}

}
