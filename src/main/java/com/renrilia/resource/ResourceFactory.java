/*
 * Opens resources as input streams from the file system or the class path, with an optional
 * fallback name. The public load tries master, then secondary, and throws if neither opens. The
 * protected load resolves a single path and returns null instead of throwing.
 */
package com.renrilia.resource;

import com.renrilia.settings.Settings;
import com.renrilia.util.BaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源加载：classpath:前缀的为类路径资源，其余的为文件(文件不存在时也按类路径资源查找)
 */
public class ResourceFactory {

  protected static final Logger LOG = LoggerFactory.getLogger(ResourceFactory.class);

  public static final String CLASSPATH = "classpath:";

  /**
   * 类路径资源的路径
   */
  public static String getResourcePath(String name) {
    return CLASSPATH + name;
  }

  /**
   * 加载master，失败时加载secondary
   *
   * @param cl 查找类路径资源的ClassLoader，为null时用Settings.getClassLoader()
   */
  public InputStream load(String master, String secondary, ClassLoader cl) {
    // The caller owns the returned stream and must close it.
    InputStream in = load(master, cl);
    if (in == null && StringUtils.isNotEmpty(secondary)) {
      LOG.warn("Can not load {},try {}", master, secondary);
      in = load(secondary, cl);
    }
    if (in == null) {
      throw new BaseException("core.e1004", "Can not load resource:" + master);
    }
    return in;
  }

  protected InputStream load(String path, ClassLoader cl) {
    if (StringUtils.isEmpty(path)) {
      return null;
    }
    try {
      // The file: prefix is removed for the file check. For example, file:/etc/a.xml checks
      // /etc/a.xml.
      File file = new File(path.startsWith("file:") ? path.substring(5) : path);
      // A classpath: path never reads a file. Other paths fall back to the class path when no such
      // regular file exists.
      if (!path.startsWith(CLASSPATH) && file.isFile()) {
        return new FileInputStream(file);
      }
      // For example, classpath:/conf/a.xml becomes conf/a.xml.
      String name = StringUtils.removeStart(StringUtils.removeStart(path, CLASSPATH), "/");
      // getResourceAsStream returns null when the resource is absent, which the public load turns
      // into an exception.
      return (cl == null ? Settings.getClassLoader() : cl).getResourceAsStream(name);
    } catch (Exception ex) {
      LOG.error("Can not load resource:{}", path, ex);
      return null;
    }
  }
}
