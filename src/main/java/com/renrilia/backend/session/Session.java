/*
 * Adds a login flag, kept under the LOGIN key, to a HashObject-based client session.
 */
package com.renrilia.backend.session;

import com.renrilia.load.HashObject;

/**
 * 保存客户端会话状态内容。
 *
 */
public interface Session extends HashObject {

    String LOGIN = "$login";

    /**
     * 是否具有用户登录状态。
     */
    boolean isLoggedIn();
    void setLoggedIn(boolean f);

    void setLoggedIn(boolean f, long ttl);

}
