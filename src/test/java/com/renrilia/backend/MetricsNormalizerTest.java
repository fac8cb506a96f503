package com.renrilia.backend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.webloader.ServerTestBase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An entry file with MetricsNormalizer makes the root path answer with the exporter.
 */
class MetricsNormalizerTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    start("servant.entry.master", "classpath:/metrics.entry.xml");
  }

  @Test
  void rootExports() throws Exception {
    get("/services/core/Who");
    String body = get("/services/").body();
    assertTrue(body.startsWith("svc_thpt_") && body.contains("path=\"/core/Who\""), body);
  }
}
