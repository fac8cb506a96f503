/*
 * Binds one servlet request and response pair to the shared HttpCookieTool, so callers don't pass
 * them on every call. Reads go to the stored request. Every setCookie overload except the last
 * writes to the stored response and passes its path, lifetime, secure-only and HTTP-only arguments
 * on unchanged.
 */
package com.renrilia.backend.session;

import com.renrilia.backend.tools.HttpCookieTool;
import com.renrilia.settings.Settings;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public final class CookieManager {

    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * Fetched once when the class loads and shared by all instances, so Settings must be able to
     * supply the tool at that point.
     */
    private final static HttpCookieTool httpCookieTool
            = Settings.getToolkit(HttpCookieTool.class);

    public CookieManager(HttpServletRequest request, HttpServletResponse response){
        this.request = request;
        this.response = response;
    }

    public String getCookie(String name, String dft){
        return httpCookieTool.getCookie(request, name, dft);
    }

    public void setCookie(String name, String value) {
        httpCookieTool.setCookie(response, name, value);        
    }

    public void setCookie(String name, String value, String path) {
        httpCookieTool.setCookie(response, name, value, path);
    }

    public void setCookie(String name, String value, String path, int time2Live) {
        httpCookieTool.setCookie(response, name, value, path, time2Live);
    }

    public void setCookie(String name, String value, String path,
                          int time2Live, boolean onlySSL) {
        httpCookieTool.setCookie(response, name, value, path, time2Live,
                onlySSL);
    }

    public void setCookie(String name, String value, String path,
                          int time2Live, boolean onlySSL, boolean httpOnly) {
        httpCookieTool.setCookie(response, name, value, path, time2Live,
                onlySSL, httpOnly);
    }


    public Cookie newCookie(String name, String value, String path){
        return httpCookieTool.newCookie(name, value, path);
    }

    /**
     * Unlike the other overloads, this writes to the response given here, which need not be the
     * stored one. It pairs with newCookie, whose cookie the caller can adjust before passing it
     * in.
     */
    public void setCookie(HttpServletResponse response, Cookie cookie){
        httpCookieTool.setCookie(response, cookie);

    }


}
