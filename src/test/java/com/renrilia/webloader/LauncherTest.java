/*
 * Starts the server with ketty.home at src/test/resources/home and checks the built-in request
 * path over HTTP. It covers the reply envelope and catalog list at /services/, the view of the
 * request from the Who service, and the detail view and service lists. It also checks the error
 * codes for an unknown service, a missing parameter and a service whose module cannot be loaded.
 */
package com.renrilia.webloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The core request path of the started program: catalogs, Who, detail, lists and the error replies.
 */
class LauncherTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    start("ketty.home", "src/test/resources/home");
  }

  @Test
  @SuppressWarnings("unchecked")
  void rootListsBuiltInCatalogs() throws Exception {
    HttpResponse<String> response = get("/services/");
    assertEquals(200, response.statusCode());
    Map<String, Object> json = json(response);
    assertEquals("Ok", json.get("code"));
    assertTrue(json.containsKey("duration") && json.containsKey("trace"));
    List<Map<String, Object>> catalogs = (List<Map<String, Object>>) data(response).get("catalog");
    String text = catalogs.toString();
    assertTrue(text.contains("path=/core") && text.contains("path=/metrics") && text.contains("/core/Who"), text);
  }

  @Test
  void whoDescribesTheRequest() throws Exception {
    Map<String, Object> data = data(get("/services/core/Who"));
    assertEquals("/core/Who", data.get("path"));
    // The client connects to localhost, so the server sees the loopback address.
    assertEquals("127.0.0.1", data.get("ip"));
    // url is the full request URL, so it equals base plus the path.
    assertEquals(base + "/services/core/Who", data.get("url"));
    assertTrue(((String) data.get("host")).startsWith("localhost:"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void detailAndLists() throws Exception {
    Map<String, Object> detail = data(get("/services/core/Who?detail"));
    assertEquals("/core/Who", detail.get("id"));
    assertEquals("com.renrilia.backend.service.Who", detail.get("module"));
    // The detail view includes the pool settings of the service.
    assertTrue(((Map<String, Object>) detail.get("pool")).containsKey("maxActive"));

    List<Object> all = (List<Object>) data(get("/services/core/ServiceList")).get("list");
    assertEquals(13, all.size());
    String pooled = data(get("/services/core/ServicePooledList")).get("list").toString();
    // The pooled list holds core services but not /metrics/Hist.
    assertTrue(pooled.contains("/core/Who") && !pooled.contains("/metrics/Hist"), pooled);
  }

  @Test
  void errorsAnswerWithCodes() throws Exception {
    HttpResponse<String> missing = get("/services/no/Such");
    assertEquals(404, missing.statusCode());
    assertEquals("core.e1014", json(missing).get("code"));

    HttpResponse<String> noId = get("/services/metrics/Current");
    assertEquals(400, noId.statusCode());
    assertEquals("ParaNotFound", json(noId).get("code"));
    // A missing request parameter answers 400 and names the parameter in reason.
    assertEquals("Can not find request parameter:id", json(noId).get("reason"));

    // home/service/Broken.xml names a module that is not on the class path
    HttpResponse<String> broken = get("/services/Broken");
    assertEquals(400, broken.statusCode());
    assertEquals("core.e1002", json(broken).get("code"));
  }
}
