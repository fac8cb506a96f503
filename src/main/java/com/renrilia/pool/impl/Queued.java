/*
 * Bounded object pool guarded by the instance monitor. borrowObject waits while active has reached
 * the maximum, for at most maxWait in total. It then reuses the oldest idle object or creates a
 * new one. returnObject frees a slot, keeps the object if idle has room, and wakes the waiters.
 * Each borrow must be paired with one return, because active is only decremented there.
 */
package com.renrilia.pool.impl;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.BaseException;
import com.renrilia.util.Configurable;
import com.renrilia.util.JsonTools;

import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 有界对象池：同时借出的对象不超过getMaxActive()，归还后最多保留getMaxIdle()个空闲对象
 */
public abstract class Queued<T> implements Configurable {

  protected static final Logger LOG = LoggerFactory.getLogger(Queued.class);

  protected final LinkedList<T> idle = new LinkedList<>();

  /**
   * Number of objects currently lent out. Idle objects are not counted.
   */
  protected int active = 0;

  protected int maxActive = 10;

  protected int maxIdle = 5;

  /**
   * 等待空闲对象的最长时间(毫秒)
   */
  protected long maxWait = 10000L;

  protected abstract T createObject();

  @Override
  public void configure(Properties p) {
    maxActive = PropertiesConstants.getInt(p, "pool.maxActive", maxActive);
    maxIdle = PropertiesConstants.getInt(p, "pool.maxIdle", maxIdle);
    maxWait = PropertiesConstants.getInt(p, "pool.maxWait", (int) maxWait);
  }

  public int getMaxActive() {
    return maxActive;
  }

  public int getMaxIdle() {
    return maxIdle;
  }

  public synchronized T borrowObject() {
    // One deadline for the whole call, so repeated wake-ups do not extend the wait. For example,
    // with maxWait 10000 and a wake-up after 4000 ms, the next wait is 6000 ms.
    long deadline = System.currentTimeMillis() + maxWait;
    // A loop rather than an if: notifyAll wakes every waiter, and another one may take the freed
    // slot first.
    while (active >= getMaxActive()) {
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0) {
        throw new BaseException("core.e1013", "Can not borrow object from pool,it is busy.");
      }
      try {
        wait(wait);
      } catch (InterruptedException ex) {
        // Restores the interrupt flag before throwing, so callers can still see it.
        Thread.currentThread().interrupt();
        throw new BaseException("core.e1013", "Interrupted when waiting for object.");
      }
    }
    // Creation happens under the lock, so a slow createObject holds up other borrowers and
    // returners.
    T found = idle.isEmpty() ? createObject() : idle.removeFirst();
    active++;
    return found;
  }

  public synchronized void returnObject(T obj) {
    active--;
    // A null return still frees a slot but is not pooled. Objects beyond maxIdle are dropped.
    if (obj != null && idle.size() < getMaxIdle()) {
      idle.addLast(obj);
    }
    notifyAll();
  }

  public synchronized void report(Map<String, Object> json) {
    JsonTools.setInt(json, "maxActive", getMaxActive());
    JsonTools.setInt(json, "maxIdle", getMaxIdle());
    JsonTools.setInt(json, "active", active);
    JsonTools.setInt(json, "idle", idle.size());
  }

  public synchronized void close() {
    // Only idle objects are dropped. The active count and lent objects are untouched.
    idle.clear();
  }
}
