/*
 * Local folder loader that keeps reloading after the first scan in LocalPath.configure. It rescans
 * the folder on a single daemon thread with a fixed delay between runs, replacing the object map
 * each time.
 */
package com.renrilia.naming.impl;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Routine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * 可热加载的本地目录：每隔interval毫秒重新加载目录下的全部对象
 */
public abstract class HotPath<T> extends LocalPath<T> {

  protected ScheduledExecutorService timer = null;

  @Override
  public void configure(Properties p) {
    super.configure(p);
    // Without a home there is no initial scan and no timer.
    if (StringUtils.isEmpty(home)) {
      return;
    }
    // Value is in milliseconds, default 10000. The first rescan comes one interval after
    // configure.
    long interval = PropertiesConstants.getInt(p, "interval", 10000);
    timer = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "naming-hotpath");
      // A daemon thread, so the timer does not keep the JVM alive.
      thread.setDaemon(true);
      return thread;
    });
    timer.scheduleWithFixedDelay(() -> Routine.run(getLogActivity(), this::scan),
        interval, interval, TimeUnit.MILLISECONDS);
  }
}
