/*
 * Holds a slash-separated service path as a list of non-empty segments, where the last segment is
 * the id and the segments before it form the package. Default splits strings on "/" and rebuilds a
 * path string from any index range with format. append either changes this instance or works on a
 * copy, and subPath copies a range into a new instance. list returns the backing list itself, so
 * changes made through it change the path.
 */
package com.renrilia.backend.normalize;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public interface ServicePath {
  /**
   * 获取Servant逻辑单元ID
   *
   * @return   Servant逻辑单元ID
   */
  String getId();

  /**
   * 获取Servant逻辑单元所在包名称
   *
   * @return  Servant逻辑单元所在包名称
   */
  String getPackage();


  /**
   * 从新设置Servant路径
   *
   * @param path  Servant路径
   */
  void setPath(String path);

  /**
   * 将指定的ServicePath加载当前ServicePath之后
   *
   * @param path       指定的ServicePath
   * @param asCopy     是否作为副本
   * @return 被追加的ServicePath
   */
  ServicePath append(ServicePath path, boolean asCopy);

  /**
   * 将指定的路径加载当前ServicePath之后
   *
   * @param path       指定的路径
   * @param asCopy     是否作为副本
   * @return 被追加的ServicePath
   */
  ServicePath append(String path, boolean asCopy);

  /**
   * 判断是否是根路径
   *
   * @return 是否是根路径
   */
  boolean isRoot();

  /**
   * 获取二级路径
   *
   * @return 二级路径
   */
  public ServicePath subPath(int start, int end);

  /**
   * 获取列表
   *
   * @return 列表
   */
  List<String> list();

  /**
   * 基于{@linkplain ServicePath.Default}的实现
   */
  public class Default implements ServicePath {
    public static final String DELIMITER = "/";

    /**
     * The list constructor stores the caller's list directly, so both sides see later changes.
     */
    protected List<String> content = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param path 路径
     */
    public Default(String path) {
      parsePath(path);
    }

    @Override
    public void setPath(String path) {
      this.content.clear();
      parsePath(path);
    }

    protected void parsePath(String path) {
      // The tokenizer skips consecutive delimiters, so "//a///b/" yields [a, b].
      StringTokenizer t = new StringTokenizer(path, DELIMITER);
      while (t.hasMoreTokens()) {
        String value = t.nextToken();
        if(StringUtils.isNotEmpty(value)) {
          this.content.add(value);
        }
      }
    }

    /**
     * 构造函数
     *
     * @param list 列表
     */
    public Default(List<String> list) {
      this.content = list;
    }

    /**
     * 格式化为路径格式
     *
     * @return 路径
     */
    public String format(int start, int end) {
      StringBuilder buf = new StringBuilder();
      boolean isEmpty = true;
      // An index outside the list ends the loop instead of throwing, so format(0, 5) on [a, b]
      // gives "/a/b" and an empty range gives "/".
      for(int i=start; i < end; i++) {
        if(i < 0 || i >= this.content.size()) {
          break;
        }

        isEmpty = false;
        buf.append(DELIMITER).append(this.content.get(i));
      }

      if(isEmpty) {
        return DELIMITER;
      } else {
        return buf.toString();
      }
    }


    /**
     * 构造函数
     * @param list 原始列表
     * @param start 起始编号(包括)
     * @param end   结束编号(不包括)
     */
    public Default(List<String> list, int start, int end) {
      // Copies list[start, end) into this instance's own list; the first out-of-range index stops
      // copying, so a negative start gives an empty path.
      for(int i=start; i < end; i++) {
        if(i < 0 || i >= list.size()) {
          break;
        }

        this.content.add(list.get(i));
      }
    }

    @Override
    public String getId() {
      if(this.content.isEmpty()) {
        return null;
      }
      return this.content.get(this.content.size() - 1);
    }

    @Override
    public String getPackage() {
      // Formats all segments but the last: [core, ServiceQuery] gives "/core", while a single
      // segment or an empty path (end -1) gives "/".
      return this.format(0, this.content.size() - 1);
    }

    @Override
    public ServicePath append(ServicePath path, boolean asCopy) {
      if(asCopy) {
        ServicePath newPath = new ServicePath.Default(this.content, 0, this.content.size());
        return newPath.append(path, false);
      }

      List<String> list = path.list();
      this.content.addAll(list);
      return this;
    }

    @Override
    public ServicePath append(String path, boolean asCopy) {
      if(asCopy) {
        ServicePath newPath = new ServicePath.Default(this.content, 0, this.content.size());
        return newPath.append(path, false);
      }

      if(StringUtils.isNotEmpty(path)) {
        // The string is added as one segment without splitting, so append("x/y", false) adds the
        // single segment "x/y".
        this.content.add(path);
      }
      return this;
    }

    @Override
    public boolean isRoot() {
      return this.content.isEmpty();
    }

    @Override
    public ServicePath subPath(int start, int end) {
      return new ServicePath.Default(this.content, start, end);
    }

    @Override
    public List<String> list() {
      return this.content;
    }
  }
}
