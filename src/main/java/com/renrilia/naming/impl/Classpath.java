/*
 * Loader that finds the home folder as a class path resource and loads every matching file in it,
 * whether it is a plain directory or a folder inside a jar. For a jar URI it first opens a zip
 * file system so that Paths.get can resolve the URI. It then fills a fresh map and assigns it to
 * objects in one step.
 */
package com.renrilia.naming.impl;

import com.renrilia.naming.Naming;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.Configurable;
import com.renrilia.util.IOTools;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 从类路径目录(home)加载对象，每个以suffix结尾的文件为一个对象；支持目录和jar包
 */
public abstract class Classpath<T> extends Naming.Abstract<T> implements Configurable {

  @Override
  public void configure(Properties p) {
    // Both values are read without parent fallback, so they must be set on this loader's own
    // properties. suffix defaults to .xml.
    String home = PropertiesConstants.getString(p, "home", "", true);
    String suffix = PropertiesConstants.getString(p, "suffix", ".xml", true);
    if (StringUtils.isEmpty(home)) {
      LOG.warn("{} Classpath home is empty,Ignored", getLogActivity());
      return;
    }
    // ClassLoader resource names take no leading slash, so /conf/x is looked up as conf/x.
    URL url = Settings.getClassLoader().getResource(home.startsWith("/") ? home.substring(1) : home);
    if (url == null) {
      LOG.warn("{} Can not find {} in classpath,Ignored", getLogActivity(), home);
      return;
    }
    LOG.info("{} Scan objects in classpath {}", getLogActivity(), url);
    FileSystem fs = null;
    try {
      URI uri = url.toURI();
      if ("jar".equals(uri.getScheme())) {
        try {
          // Paths.get on a jar URI needs the zip file system to be open. If it is already open,
          // the existing one is used and fs stays null.
          fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException ex) {
          // 已被打开，直接使用
        }
      }
      Map<String, T> found = new ConcurrentHashMap<>();
      loadFolder(Paths.get(uri), suffix, p, found);
      objects = found;
    } catch (Exception ex) {
      LOG.error("{} Can not scan classpath {}", getLogActivity(), home, ex);
    } finally {
      // Closes the file system opened above once the scan is done.
      IOTools.close(fs);
    }
  }
}
