/*
 * Hands out servant pools looked up by HTTP method and service path, and can report on and close
 * them. The Abstract base has no settings of its own and only logs on close.
 */
package com.renrilia.backend;

import com.renrilia.util.Configurable;
import com.renrilia.settings.Properties;
import com.renrilia.util.catalog.Path;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务池工厂：按方法和路径提供服务池
 */
public interface ServantFactory extends Configurable {

  ServantPool[] getPools();

  /**
   * 获取服务池，服务不存在时为null
   */
  ServantPool getPool(ServantRegistry registry, String method, Path path);

  void report(Map<String, Object> json);

  void close();

  /**
   * 服务池的ID
   */
  static String getId(String method, String path) {
    // The pool id joins method and path; for example, GET and /core/Who give (GET)/core/Who.
    return String.format("(%s)%s", method, path);
  }

  public abstract static class Abstract implements ServantFactory {

    protected static final Logger LOG = LoggerFactory.getLogger(ServantFactory.class);

    @Override
    public void configure(Properties p) {
      // 子类读取各自的设置
    }

    @Override
    public void close() {
      LOG.info("Servant factory is closed.");
    }
  }
}
