/*
 * Looks up objects by id through an ordered list of loaders built from an XML document. configure
 * reads the master resource, or the secondary if the master fails, and creates one loader per
 * loader child element. lookup asks the loaders in that order, and list gathers objects from all
 * of them. Abstract is the shared loader base: it keeps objects in a map that subclasses may
 * replace as a whole, and builds each object from an element whose id attribute becomes its key.
 * Bad elements and files are logged and skipped, so one failure does not stop the rest.
 */
package com.renrilia.naming;

import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.Settings;
import com.renrilia.util.Factory;
import com.renrilia.util.IOTools;
import com.renrilia.util.XmlTools;

import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 命名服务：按id查找对象，对象由配置文件中的一组loader加载
 */
public class Naming<T> {

  protected static final Logger LOG = LoggerFactory.getLogger(Naming.class);

  /**
   * Kept in document order, which decides which loader wins in lookup.
   */
  protected final List<Loader<T>> loaders = new ArrayList<>();

  /**
   * Passed to Factory as the fallback class for every loader element.
   */
  protected final String dftLoaderClass;

  public Naming(String dftLoaderClass) {
    this.dftLoaderClass = dftLoaderClass;
  }

  /**
   * 从XML文档(master，失败时secondary)的loader节点创建loader；文档加载失败时naming为空
   */
  public static <T> Naming<T> configure(Naming<T> naming, Properties p, String master, String secondary) {
    ResourceFactory rf = Settings.getResourceFactory();
    InputStream in = null;
    try {
      in = rf.load(master, secondary, null);
      Document doc = XmlTools.loadFromInputStream(in);
      for (Element e : XmlTools.children(doc.getDocumentElement(), "loader")) {
        // A separate try for each element, so one bad loader does not stop the others from being
        // created.
        try {
          Loader<T> loader = new Factory<Loader<T>>().newInstance(e, p, "module", naming.dftLoaderClass);
          naming.loaders.add(loader);
        } catch (Exception ex) {
          LOG.error("Can not create naming loader:{},Ignored", XmlTools.node2String(e), ex);
        }
      }
    } catch (Exception ex) {
      LOG.error("Can not load naming config from {}", master, ex);
    } finally {
      // Runs on both the success and the failure path.
      IOTools.close(in);
    }
    return naming;
  }

  /**
   * 第一个能找到该id的loader的对象
   */
  public T lookup(String id) {
    // The first non-null result wins. An id held by several loaders resolves to the earliest
    // configured one, and null comes back if no loader has it.
    for (Loader<T> loader : loaders) {
      T found = loader.lookup(id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Appends every loader's objects to the caller's list and returns that same list. Duplicates
   * across loaders are kept.
   */
  public List<T> list(List<T> result) {
    for (Loader<T> loader : loaders) {
      loader.list(result);
    }
    return result;
  }

  /**
   * 对象加载器
   */
  public interface Loader<T> {
    T lookup(String id);

    void list(List<T> result);
  }

  /**
   * Loader的基础实现：对象保存在Map中(可被整体替换)，由XML节点创建
   */
  public abstract static class Abstract<T> implements Loader<T> {

    protected static final Logger LOG = LoggerFactory.getLogger(Naming.Abstract.class);

    /**
     * Volatile so that subclasses which build a fresh map and then assign it publish the complete
     * map to readers in one step.
     */
    protected volatile Map<String, T> objects = new ConcurrentHashMap<>();

    @Override
    public T lookup(String id) {
      // A null id returns null directly, because ConcurrentHashMap rejects null keys.
      return id == null ? null : objects.get(id);
    }

    @Override
    public void list(List<T> result) {
      result.addAll(objects.values());
    }

    protected String getLogActivity() {
      return "Naming";
    }

    /**
     * 对象的缺省实现类
     */
    public abstract String getDefaultClass();

    /**
     * 按节点创建对象(module属性为类名)，以id属性为键放入into；失败的记录日志后忽略
     */
    protected void loadObject(Element e, Properties p, Map<String, T> into) {
      // DOM getAttribute returns an empty string for a missing attribute, so the isEmpty check
      // below covers an absent id.
      String id = e.getAttribute("id");
      if (StringUtils.isEmpty(id)) {
        LOG.warn("{} Object without id,Ignored:{}", getLogActivity(), XmlTools.node2String(e));
        return;
      }
      try {
        T object = new Factory<T>().newInstance(e, p, "module", getDefaultClass());
        // A null result from the factory is not stored. A duplicate id overwrites the earlier
        // object.
        if (object != null) {
          into.put(id, object);
        }
      } catch (Exception ex) {
        LOG.error("{} Can not create object {},Ignored", getLogActivity(), id, ex);
      }
    }

    /**
     * 目录下(不递归)每个以suffix结尾的文件是一个对象，文件的根节点用于创建对象
     */
    protected void loadFolder(Path dir, String suffix, Properties p, Map<String, T> into) {
      // try-with-resources closes the directory stream. Only direct entries are visited.
      try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
        for (Path file : files) {
          // Subdirectories and files with other suffixes are skipped. For example, with suffix
          // .xml, a.xml is loaded and a.xml.bak is not.
          if (!Files.isRegularFile(file) || !file.getFileName().toString().endsWith(suffix)) {
            continue;
          }
          InputStream in = null;
          try {
            LOG.debug("{} Found object file:{}", getLogActivity(), file);
            in = Files.newInputStream(file);
            // Each file's root element is treated as one object element, so its id attribute names
            // the object.
            loadObject(XmlTools.loadFromInputStream(in).getDocumentElement(), p, into);
          } catch (Exception ex) {
            LOG.error("{} Can not load object file:{},Ignored", getLogActivity(), file, ex);
          } finally {
            IOTools.close(in);
          }
        }
      } catch (Exception ex) {
        LOG.error("{} Can not scan folder:{}", getLogActivity(), dir, ex);
      }
    }
  }
}
