/*
 * Writes the metrics of each registered model as Prometheus text lines. onCreate resolves the
 * static label template against the service properties and picks the default cycle. Each request
 * reads "cycle", clears the text message buffer, and lets each model's archive for that cycle
 * report into a collector. The collector appends one line per sample, shaped id{labels} value,
 * with the labels starting with cycle and the static labels.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.message.TextMessage;
import com.renrilia.metrics.MetricsCollector;
import com.renrilia.metrics.MetricsSample;
import com.renrilia.rrm.RRArchive;
import com.renrilia.rrm.RRData;
import com.renrilia.rrm.RRModel;
import com.renrilia.rrm.RRModelDataBase;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetricsExporter extends Servant.Abstract {
  /**
   * The ${...} placeholders are filled from the service description properties in onCreate.
   */
  protected String staticLabels = "ip=\"${host.ip}\",port=\"${host.port}\",app=\"${server.app}\"";

  protected String dftCycle = "halfhour";

  @Override
  protected void onCreate(ServiceDescription sd) {
    Properties props = sd.getProperties();
    this.staticLabels = PropertiesConstants.transform(props, this.staticLabels, "");
    this.dftCycle = PropertiesConstants.getString(props, "rrm.rras.dft", this.dftCycle);
  }

  @Override
  protected void onDestroy(ServiceDescription sd) {

  }

  @Override
  public int action(ServantContext ctx, ServantEnv env) {
    TextMessage msg = (TextMessage) ctx.asMessage(TextMessage.class, true);

    String cycle = PropertiesConstants.getString(ctx, "cycle", this.dftCycle);

    StringBuilder output = msg.getBuffer();
    // The buffer belongs to the message and is reset so each request starts with an empty body.
    output.setLength(0);
    PrometheusMetricsCollector collector = new PrometheusMetricsCollector(output, String.format("cycle=\"%s\",%s", cycle, this.staticLabels));

    RRModelDataBase db = RRModelDataBase.get();
    Collection<RRModel<RRData>> all = db.list();
    for (RRModel<RRData> model : all) {
      RRArchive<RRData> rra = model.getRRA(cycle);
      // Models without an archive for the requested cycle are skipped, so an unknown cycle gives
      // an empty body.
      if(rra != null) {
        rra.report(collector, ctx);
      }
    }
    return 0;
  }

  /**
   * 普罗米修斯指标搜集器
   */
  public static class PrometheusMetricsCollector implements MetricsCollector {
    /**
     * 缓冲区
     */
    protected StringBuilder buffer;

    /**
     * 标签值
     */
    protected String staticLabels = "a=a";

    /**
     * 构造函数
     *
     * @param buf    缓冲区
     * @param staticLabels 默认的标签值
     */
    public PrometheusMetricsCollector(StringBuilder buf, String staticLabels) {
      this.buffer = buf;
      // An empty label string falls back to a=a, so the label block never opens with a bare comma.
      this.staticLabels = StringUtils.isNotEmpty(staticLabels) ? staticLabels : this.staticLabels;
    }

    /**
     * Label值替换
     *
     * @param writer writer
     * @param s      label value
     */
    private static void writeEscapedLabelValue(StringBuffer writer, String s) {
      // Escapes backslash, double quote and newline for a quoted label value; for example a"b is
      // written as a\"b.
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '\\':
            writer.append("\\\\");
            break;
          case '\"':
            writer.append("\\\"");
            break;
          case '\n':
            writer.append("\\n");
            break;
          default:
            writer.append(c);
        }
      }
    }

    @Override
    public void output(MetricsSample sample, Properties props) {
      StringBuffer labels = new StringBuffer();
      labels.append("{").append(this.staticLabels);
      Properties dims = sample.getLabels(false);
      if (dims != null) {
        Map<String, Object> map = dims.asMap();
        if (!map.isEmpty()) {
          // Only String values become labels, and keys are written without escaping.
          map.forEach((k, v) -> {
            if(v instanceof String) {
              labels.append(",").append(k).append("=\"");
              writeEscapedLabelValue(labels, (String) v);
              labels.append("\"");
            }
          });
        }
      }
      labels.append("}");


      // With id cpu, static labels cycle="hour",app="x", dimension core="0" and value 3, this
      // writes: cpu{cycle="hour",app="x",core="0"} 3
      this.buffer.append(sample.getId());
      this.buffer.append(labels);
      this.buffer.append(" ");
      this.buffer.append(sample.getValue());
      this.buffer.append("\n");
    }
  }
}
