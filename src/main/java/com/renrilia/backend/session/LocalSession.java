/*
 * Keeps one client session in process memory. SimpleCacheObject supplies the hash storage and
 * expiry, and the login flag is stored there as in CacheSession. The TTL is read live from the
 * owning SessionManager.
 */
package com.renrilia.backend.session;

import com.renrilia.cache.SimpleCacheObject;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 本地内存存储客户端会话状态内容。
 *
 */
public class LocalSession extends SimpleCacheObject implements Session {

    protected SessionManager manager;

    public LocalSession(String id, SessionManager manager) {
        super(id);
        this.manager = manager;
    }

    public long getTTL() {
        return manager.getSessionTTL();
    }

    @Override
    public boolean isLoggedIn(){
       return BooleanUtils.toBoolean(hGet("$default", LOGIN, "false"));
    }

    @Override
    public void setLoggedIn(boolean loggedIn){
        hSet("$default", LOGIN, BooleanUtils.toStringTrueFalse(loggedIn), true);
    }

    @Override
    public void setLoggedIn(boolean loggedIn, long ttl) {
        hSet("$default", LOGIN, BooleanUtils.toStringTrueFalse(loggedIn), true);
        if(ttl > 0)
            this.expireAfter(System.currentTimeMillis(), ttl);
    }

    @Override
    public void expire(long now) {
        // Expiry state is updated first, then the session is dropped from its manager; with no
        // manager the session only expires.
        super.expire(now);
        if(manager != null) {
            manager.delSession(this.getId());
        }
    }


}
