/*
 * Lets a servant reach the processor's access controller, registry and factory during action.
 */
package com.renrilia.backend;

/**
 * 服务运行环境
 */
public interface ServantEnv {

  AccessController getAccessController();

  ServantRegistry getServantRegistry();

  ServantFactory getServantFactory();
}
