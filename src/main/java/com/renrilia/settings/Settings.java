/*
 * Holds the process-wide property set, which falls back to Java system properties, and a cache of
 * one shared instance per class. On the first request, getToolkit tries a constructor taking
 * Properties, then a no-argument constructor, then a static builder. The instance it builds is
 * returned to all later calls.
 */
package com.renrilia.settings;

import com.renrilia.resource.ResourceFactory;
import com.renrilia.util.BaseException;
import com.renrilia.util.Configurable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局设置：Java系统属性之上的变量集，以及按类共享的工具实例
 */
public class Settings {

  /**
   * 全局变量集，本地找不到时读取Java系统属性
   */
  protected static final Properties global = new DefaultProperties() {
    @Override
    protected String get(String name) {
      String value = super.get(name);
      // Local values win over system properties, so setting a name here hides the system value.
      return value == null ? System.getProperty(name) : value;
    }
  };

  /**
   * A plain HashMap, guarded by the class lock that getToolkit holds.
   */
  protected static final Map<Class<?>, Object> toolkits = new HashMap<>();

  private Settings() {
  }

  public static Properties get() {
    return global;
  }

  /**
   * 获取指定类的共享实例。有以Properties为参数的构造函数时用全局设置构造，否则用无参构造函数
   * (Configurable的用全局设置配置)，再否则用静态的builder()构建。
   */
  @SuppressWarnings("unchecked")
  public static synchronized <T> T getToolkit(Class<T> clazz) {
    Object found = toolkits.get(clazz);
    // Creation runs under the class lock, so concurrent callers get the same instance. A failure
    // throws and caches nothing.
    if (found == null) {
      found = newToolkit(clazz);
      toolkits.put(clazz, found);
    }
    return (T) found;
  }

  protected static Object newToolkit(Class<?> clazz) {
    try {
      for (Constructor<?> c : clazz.getConstructors()) {
        // Matches the exact parameter type Properties only. A constructor declaring
        // DefaultProperties, for instance, is not picked.
        if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == Properties.class) {
          return c.newInstance(global);
        }
      }
      // Only public constructors are considered, because getConstructors returns only those.
      for (Constructor<?> c : clazz.getConstructors()) {
        if (c.getParameterCount() == 0) {
          Object instance = c.newInstance();
          if (instance instanceof Configurable) {
            ((Configurable) instance).configure(global);
          }
          return instance;
        }
      }
      // Last resort: a public static builder() whose result has a public get(). A missing method
      // lands in the catch below.
      Object builder = clazz.getMethod("builder").invoke(null);
      return builder.getClass().getMethod("get").invoke(builder);
    } catch (Exception ex) {
      throw new BaseException("core.e1001", "Can not create toolkit:" + clazz.getName(), ex);
    }
  }

  public static ResourceFactory getResourceFactory() {
    return getToolkit(ResourceFactory.class);
  }

  public static ClassLoader getClassLoader() {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    // Falls back to the loader of this class when the thread has no context loader.
    return cl == null ? Settings.class.getClassLoader() : cl;
  }
}
