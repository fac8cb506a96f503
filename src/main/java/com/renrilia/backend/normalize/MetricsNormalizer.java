/*
 * Resolves a request's path info to the Servant path for metrics exposure, like the default
 * normalizer but without detail redirection. An empty or "/" path maps to the exporter path, which
 * "servant.dft.metrics" can override. Otherwise a pattern registered into the trie through apply
 * supplies the target, and an unmatched path is returned as is.
 */
package com.renrilia.backend.normalize;

import com.renrilia.backend.Normalizer;
import com.renrilia.backend.ServantContext;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Configurable;
import com.renrilia.util.catalog.Path;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 监控指标暴露路径格式化器，支持在路径中使用占位符 '{...}' 截取路径变量值
 */
public class MetricsNormalizer implements Normalizer, PathPatternSupport, Configurable {
  /**
   * 服务路径树索引
   */
  protected ServicePathTrie<String> pathTrie = new ServicePathTrie<>();

  /**
   * 指标数据暴露服务路径
   */
  protected String svcMetrics = "/metrics/Exporter";

  @Override
  public void configure(Properties props) {
    svcMetrics = PropertiesConstants.getString(props, "servant.dft.metrics", svcMetrics);
  }

  @Override
  public Path normalize(ServantContext ctx, HttpServletRequest request) {
    String path = request.getPathInfo();
    String id = normalize(path, ctx);
    return new Path(id);
  }

  /**
   * 将请求格式化为表示Servant逻辑单元路径
   *
   * @param path 请求路径
   * @param ctx  Servant上下文
   * @return 表示Servant逻辑单元路径
   */
  protected String normalize(String path, ServantContext ctx) {
    if(StringUtils.isEmpty(path) || path.equals("/")) {  //如果为/，则返回默认路径
      return svcMetrics;
    }

    String id = pathTrie.match(path, ctx);
    if(StringUtils.isEmpty(id)) {
      return path;
    } else {
      return id;
    }
  }

  @Override
  public void apply(String path, String pattern) {
    // The pattern is the trie key and the target is the value: apply("/metrics/Exporter",
    // "/m/{cycle}") makes "/m/hour" resolve to the exporter and sets cycle=hour in ctx.
    pathTrie.insert(pattern, path);
  }
}
