/*
 * Holds reusable servants for one service and method. Each servant taken by borrowObject must come
 * back through returnObject, as DefaultMessageProcessor does in a finally block. reload takes a
 * new description, and a separate servant handles exceptions.
 */
package com.renrilia.backend;

import com.renrilia.backend.description.ServiceDescription;

import java.io.Closeable;
import java.util.Map;

/**
 * 服务对象池
 */
public interface ServantPool extends Closeable {

  String getId();

  ServiceDescription getDescription();

  String getMethod();

  void create(String method, ServiceDescription sd);

  /**
   * 处理异常的服务对象
   */
  Servant getExceptionHandler();

  void reload(ServiceDescription sd);

  Servant borrowObject();

  void returnObject(Servant servant);

  void report(Map<String, Object> json);

  @Override
  void close();
}
