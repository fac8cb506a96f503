/*
 * Starts the server with servant.home pointing at src/test/resources/svc. It checks that service
 * files there and in subfolders are served, including ones whose ids hold path patterns such as
 * {item}, and that the core lists and the detail view report them.
 */
package com.renrilia.backend.description;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.webloader.ServerTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user's service files (servant.home) in the bundled entry file, and path patterns. */
class FileSystemCatalogTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    start("servant.home", "src/test/resources/svc");
  }

  /**
   * Returns the item value that ItemServant puts under data.
   */
  static Object item(String path) throws Exception {
    return data(get("/services" + path)).get("item");
  }

  @Test
  void serviceFilesAndSubFolders() throws Exception {
    assertEquals(200, get("/services/A").statusCode());
    assertEquals("none", item("/sub/P"));
    // bad.xml is skipped, the rest load
    assertEquals(15, ((List<?>) data(get("/services/core/ServiceList")).get("list")).size());
    assertTrue(data(get("/services/")).toString().contains("path=/sub"));
    Map<String, Object> detail = data(get("/services/sub/P?detail"));
    assertEquals(ItemServant.class.getName(), detail.get("module"));
  }

  @Test
  void pathPatterns() throws Exception {
    assertEquals("42", item("/shop/42/detail"));
    // The detail view of a pattern match reports the id of the matched service, /sub/P, not the
    // requested path.
    assertEquals("/sub/P", data(get("/services/shop/42/detail?detail")).get("id"));
    // the static pattern of S wins over {item}
    assertEquals("none", item("/shop/special/detail"));
    assertEquals("Service is not found:/shop/42/other", json(get("/services/shop/42/other")).get("reason"));
  }
}
