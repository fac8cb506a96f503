package com.renrilia.backend.normalize;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A prefix tree keyed by path segments. A segment written as {name} matches any value and records
 * that value in ctx under name.
 */
public class ServicePathTrie<D> {
  /**
   * 根节点
   */
  protected Node<D> root = new Node<>("root");

  /**
   * 插入路径信息
   *
   * @param path 路径
   * @param data 路径信息
   */
  public void insert(String path, D data) {
    // Empty patterns are ignored. A pattern of "/" has no segments, so it sets the root's data.
    if(StringUtils.isNotEmpty(path)) {
      this.insert(new ServicePath.Default(path), data);
    }
  }

  /**
   * 插入路径信息
   *
   * @param path 路径
   * @param data 对应的数据
   */
  public void insert(ServicePath path, D data) {
    this.root.insert(path, 0, data);
  }

  /**
   * 查找目标数据
   *
   * @param path 服务路径
   * @param ctx  服务上下文
   * @return 路径信息
   */
  public D match(String path, Properties ctx) {
    // An empty path finds nothing, even when the root holds data.
    return StringUtils.isNotEmpty(path) ? this.match(new ServicePath.Default(path), ctx) : null;
  }

  /**
   * 查找目标数据
   *
   * @param path 服务路径
   * @param ctx  服务上下文
   * @return 路径信息
   */
  public D match(ServicePath path, Properties ctx) {
    return this.root.find(path, 0, ctx);
  }


  /**
   * 路径树节点
   *
   * @param <D> 节点数据类型
   */
  public static class Node<D> {
    /**
     * 名称
     */
    protected String id;

    /**
     * 路径对应的数据
     */
    protected D data = null;

    /**
     * 静态子节点列表
     */
    protected List<Node<D>> children = new ArrayList<>();

    /**
     * 动态子节点列表
     */
    protected List<Node<D>> dynamicChildren = new ArrayList<>();

    /**
     * 正则表达式
     */
    protected Pattern pattern = Pattern.compile("\\{(.*)}");

    /**
     * 构造函数
     *
     * @param id 名称标识
     */
    public Node(String id) {
      this.id = id;
    }

    /**
     * 获取名称
     *
     * @return 名称
     */
    public String getId() {
      return this.id;
    }

    /**
     * 加载路径
     *
     * @param path 路径
     * @param data 数据
     */
    public synchronized void insert(ServicePath path, int current, D data) {
      List<String> list = path.list();
      // Past the last segment, this node ends the pattern. Inserting the same pattern again
      // replaces its data.
      if(current < 0 || current >= list.size()) {
        this.data = data;
        return;
      }

      boolean isPathVariable = false;
      String nodeId = list.get(current);
      // The match is greedy and takes the first '{' to the last '}': "{id}" gives "id" and
      // "{a}{b}" gives "a}{b". Text outside the braces is dropped.
      Matcher matcher = pattern.matcher(nodeId);
      if(matcher.find()) { //处理动态路径
        nodeId = matcher.group(1);
        isPathVariable = true;
      }

      // Variables with the same name share one child, so "/a/{id}/x" and "/a/{id}/y" both branch
      // under one node.
      if(isPathVariable) {
        Node<D> found = this.getChild(this.dynamicChildren, nodeId);
        if(found == null) {
          found = new Node<>(nodeId);
          this.dynamicChildren.add(found);
        }
        found.insert(path, current + 1, data);
      } else {
        Node<D> found = this.getChild(this.children, nodeId);
        if(found == null) {
          found = new Node<>(nodeId);
          this.children.add(found);
        }
        found.insert(path, current + 1, data);
      }
    }

    /**
     * 获取特定节点
     *
     * @param nodes  节点列表
     * @param nodeId 节点ID
     * @return 节点
     */
    protected Node<D> getChild(List<Node<D>> nodes, String nodeId) {
      for (Node<D> node : nodes) {
        if(node.getId().equals(nodeId)) {
          return node;
        }
      }

      return null;
    }

    /**
     * 获取路径对应的数据
     *
     * @param path 路径
     * @param ctx  服务上下文
     * @return 路径对应的数据
     */
    public D find(ServicePath path, int current, Properties ctx) {
      List<String> list = path.list();
      if(current < 0 || current >= list.size()) {
        return this.data;
      }

      String value = list.get(current);
      //匹配静态路径
      for (Node<D> child : this.children) {
        // Static children are tried first, and a failed branch backtracks. So "/a/list" wins over
        // "/a/{id}", but the lookup falls through to "/a/{id}" when the static branch has no data
        // deeper down.
        if(!value.equals(child.getId())) {
          continue;
        }

        D found = child.find(path, current + 1, ctx);
        if(found != null) {
          return found;
        }
      }

      //找动态路径
      for (Node<D> child : this.dynamicChildren) {
        D found = child.find(path, current + 1, ctx);
        if(found != null) {
          // A variable is written only after the rest of the path has matched, so failed branches
          // leave no values in ctx. Deeper variables are set before shallower ones.
          PropertiesConstants.setString(ctx, child.getId(), value);
          return found;
        }
      }

      // A null result here makes callers fall back to the raw path.
      return null;
    }
  }
}
