/*
 * Maps an incoming servlet request to the Path of the Servant logic unit that will handle it.
 * configure may override the list and detail service paths from properties, and apply registers
 * patterns into the path trie. normalize resolves the request's path info: an empty or "/" path
 * goes to the list service, a trie match yields the bound path, and any other path passes through
 * unchanged. A query string of exactly "detail" switches the target to the detail service.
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
 * 默认的请求路径格式化器，支持在请求路径中使用占位符 '{...}' 截取路径变量值
 */
public class DefaultNormalizer implements Normalizer, PathPatternSupport, Configurable {
  /**
   * 服务路径树索引
   */
  protected ServicePathTrie<String> pathTrie = new ServicePathTrie<>();

  /**
   * 系统服务列表查询服务路径
   */
  protected String svcList = "/core/ServiceQuery";

  /**
   * 系统服务详情查询服务路径
   */
  protected String svcDetail = "/core/ServiceDetailQuery";

  @Override
  public void configure(Properties props) {
    svcDetail = PropertiesConstants.getString(props, "servant.dft.detail", svcDetail);
    svcList = PropertiesConstants.getString(props, "servant.dft.list", svcList);
  }

  @Override
  public Path normalize(ServantContext ctx, HttpServletRequest request) {
    String path = request.getPathInfo();
    String queryString = request.getQueryString();

    // Trie matching may also write path variables into ctx as a side effect.
    String id = normalize(path, ctx);

    //此地址用于查询在/路径上注册的Servant逻辑单元，由于默认在/映射了系统的服务列表查询Servant(/core/ServiceQuery)，因此此处提供与之一一对应的详情查询
    if (queryString != null && queryString.equals("detail")) {
      // For GET /demo/Hello?detail, "/demo/Hello" is stored under "service", which
      // ServiceDetailQuery reads.
      PropertiesConstants.setString(ctx, "service", id);
      id = svcDetail;
    }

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
    if(StringUtils.isEmpty(path) || path.equals("/")) {  //如果为/，则用于查询系统服务注册表
      return svcList;
    }

    String id = pathTrie.match(path, ctx);
    if(StringUtils.isEmpty(id)) {
      // Without a registered pattern the path itself is the id, so "/a/b" resolves to "/a/b".
      return path;
    } else {
      return id;
    }
  }

  @Override
  public void apply(String path, String pattern) {
    pathTrie.insert(pattern, path);
  }
}
