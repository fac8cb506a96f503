/*
 * Loader that reads every matching file directly inside the home folder on the local file system.
 * configure stores the settings and runs the first scan. scan builds a new map and then replaces
 * objects, so subclasses can call it again to reload.
 */
package com.renrilia.naming.impl;

import com.renrilia.naming.Naming;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Configurable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 从本地目录(home)加载对象，每个以suffix结尾的文件为一个对象
 */
public abstract class LocalPath<T> extends Naming.Abstract<T> implements Configurable {

  protected String home = "";

  protected String suffix = ".xml";

  /**
   * Kept so that later rescans create objects with the same properties.
   */
  protected Properties props;

  @Override
  public void configure(Properties p) {
    this.props = p;
    // Read without parent fallback. suffix keeps its current value as the default.
    this.home = PropertiesConstants.getString(p, "home", "", true);
    this.suffix = PropertiesConstants.getString(p, "suffix", this.suffix, true);
    if (StringUtils.isEmpty(home)) {
      LOG.warn("{} Local home is empty,Ignored", getLogActivity());
      return;
    }
    LOG.info("{} Scan objects in {}", getLogActivity(), home);
    scan();
  }

  /**
   * 重新扫描目录，用新的对象集替换旧的
   */
  protected void scan() {
    Map<String, T> found = new ConcurrentHashMap<>();
    Path dir = Paths.get(home);
    if (Files.isDirectory(dir)) {
      loadFolder(dir, suffix, props, found);
    } else {
      LOG.warn("{} Folder {} does not exist", getLogActivity(), home);
    }
    // Assigned even when the folder is missing, so a vanished folder leaves the loader empty
    // rather than stale.
    objects = found;
  }
}
