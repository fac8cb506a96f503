/*
 * Gets, creates and deletes sessions by id, and exposes how long a session lives. The Abstract
 * base handles only the time-to-live setting.
 */
package com.renrilia.backend.session;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Configurable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会话管理器
 */
public interface SessionManager extends Configurable {

  /**
   * 获取会话，不存在时按create创建，否则返回null
   */
  Session getSession(String sessionId, boolean create);

  void delSession(String sessionId);

  /**
   * 会话的有效时长(毫秒)
   */
  long getSessionTTL();

  public abstract static class Abstract implements SessionManager {

    protected static final Logger LOG = LoggerFactory.getLogger(SessionManager.class);

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    protected long sessionTTL = 30 * 60 * 1000L;

    @Override
    public void configure(Properties p) {
      // The setting is read as an int, so it cannot exceed 2,147,483,647 ms, about 24.8 days.
      sessionTTL = PropertiesConstants.getInt(p, "session.ttl", (int) sessionTTL);
    }

    @Override
    public long getSessionTTL() {
      return sessionTTL;
    }
  }
}
