/*
 * Variable set for script execution that also holds named objects, such as the websocket session
 * that ws-send reads under $session.
 */
package com.renrilia.xscript;

import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.Properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 脚本执行上下文：变量集之外另保存按id存取的对象
 */
public class LogicletContext extends DefaultProperties {

  protected final Map<String, Object> objects = new ConcurrentHashMap<>();

  public LogicletContext(Properties parent) {
    super(parent);
  }

  /**
   * 保存对象，value为null时删除
   */
  public void setObject(String id, Object value) {
    // ConcurrentHashMap cannot store null, so null here means removal.
    if (value == null) {
      objects.remove(id);
    } else {
      objects.put(id, value);
    }
  }

  public Object getObject(String id) {
    // A missing id gives null.
    return objects.get(id);
  }

  public void removeObject(String id) {
    objects.remove(id);
  }
}
