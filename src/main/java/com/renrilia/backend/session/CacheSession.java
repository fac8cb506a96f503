/*
 * Implements Session on top of a CacheObject and forwards every hash, id, timestamp and expiry
 * call to it unchanged. The login flag is stored as a string entry in the same "$default" hash
 * group. That makes it visible to hGet, hKeys and hDel like any other entry.
 */
package com.renrilia.backend.session;

import com.renrilia.cache.CacheObject;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CacheSession implements Session {

    /**
     * All session data lives in this object; the session keeps nothing of its own besides this
     * reference.
     */
    protected CacheObject cacheObject;

    public CacheSession(CacheObject cacheObject){
        this.cacheObject = cacheObject;
    }

    /**
     * The flag lives in group "$default" under Session.LOGIN, as in LocalSession. A missing
     * entry reads as "false". BooleanUtils also treats values such as "yes" or "on" as true.
     */
    @Override
    public boolean isLoggedIn(){
        return BooleanUtils.toBoolean(
                hGet("$default", LOGIN, "false"));
    }

    @Override
    public void setLoggedIn(boolean loggedIn){
        hSet("$default", LOGIN, BooleanUtils.toStringTrueFalse(loggedIn), true);
    }

    @Override
    public void setLoggedIn(boolean loggedIn, long ttl) {
        // The flag is written with overwrite set, so it replaces any earlier value. A ttl of zero
        // or less leaves the current expiry as it was. Otherwise expireAfter is called with the
        // current wall-clock milliseconds and ttl.
        hSet("$default", LOGIN, BooleanUtils.toStringTrueFalse(loggedIn), true);
        if(ttl > 0)
            this.expireAfter(System.currentTimeMillis(), ttl);
    }


    public void hSet(String group, String key, String value, boolean overwrite){
        cacheObject.hSet(group, key, value, overwrite);
    }

    public String hGet(String group, String key, String dftValue){
        return cacheObject.hGet(group, key, dftValue);
    }

    public boolean hExist(String group, String key){
        return cacheObject.hExist(group, key);
    }

    /**
     * The caller supplies the result list and gets back whatever the cache object returns;
     * condition is passed on as given.
     */
    public List<Pair<String, String>> hGetAll(List<Pair<String, String>> result, String group, String condition) {
        return cacheObject.hGetAll(result, group, condition);
    }

    public int hLen(String group){
        return cacheObject.hLen(group);
    }

    public List<String> hKeys(List<String> result, String group, String condition){
        return cacheObject.hKeys(result, group, condition);
    }

    public void hDel(String group, String key){
        cacheObject.hDel(group, key);
    }

    /**
     * This overload drops the whole group rather than one key.
     */
    public  void hDel(String group){
        cacheObject.hDel(group);
    }

    public String getId(){
        return cacheObject.getId();
    }

    public long getTimestamp(){
        return cacheObject.getTimestamp();
    }

    @Override
    public boolean isExpired(long now){
        return cacheObject.isExpired(now);
    }

    public void expire(long now){
        cacheObject.expire(now);
    }

    public void expireAt(long now, long time){
        cacheObject.expireAt(now, time);
    }

}
