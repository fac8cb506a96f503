/*
 * Both tests share one server limited to one call in progress, so counters carry over; each test
 * checks totals only for the services it alone calls.
 */
package com.renrilia.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrilia.webloader.ServerTestBase;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Counting per client and service, the limit on calls in progress, and the two ACL services.
 */
class AccessControlTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    // acl.maxThread set to 1 allows a single call in progress, which the refusal test relies on.
    start("servant.home", "src/test/resources/acl", "acl.maxThread", "1");
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> entry(Map<String, Object> report, String service) {
    for (Map<String, Object> item : (List<Map<String, Object>>) report.get("acl")) {
      if (item.get("service").equals(service)) {
        // All requests come from the loopback client, so every matching entry must name it.
        assertEquals("127.0.0.1", item.get("client"));
        return item;
      }
    }
    throw new AssertionError(service + " not in " + report);
  }

  @Test
  @SuppressWarnings("unchecked")
  void callsAreCountedAndReported() throws Exception {
    get("/services/core/Who");
    get("/services/core/Who");
    Map<String, Object> q = data(get("/services/core/AclQuery?offset=2&limit=5&keyword=k"));
    assertEquals(List.of(2, 5, "k", "default", 1), List.of(q.get("offset"), q.get("limit"),
        q.get("keyword"), q.get("id"), q.get("maxThread")));
    // Both Who calls have finished: total 2, none in progress.
    assertEquals(Map.of("client", "127.0.0.1", "service", "/core/Who", "total", 2, "thread", 0),
        entry(q, "/core/Who"));
    // The AclQuery call is still running while its own report is built, so it shows one in
    // progress.
    assertEquals(1, entry(q, "/core/AclQuery").get("thread"));
    // An unknown group is answered by the same default controller.
    for (String group : new String[] {"default", "nope"}) {
      Map<String, Object> g = data(get("/services/core/AclQuery?group=" + group));
      assertEquals("com.renrilia.backend.AccessController$Default", g.get("module"));
      assertEquals(2, entry(g, "/core/Who").get("total"));
    }
    List<Map<String, Object>> list = (List<Map<String, Object>>) data(get("/services/core/AclGroupList")).get("list");
    assertEquals(1, list.size());
    assertEquals(2, entry(list.get(0), "/core/Who").get("total"));
  }

  @Test
  void refusesPastLimitAndReleasesFailedCalls() throws Exception {
    CompletableFuture<HttpResponse<String>> slow = client.sendAsync(
        HttpRequest.newBuilder(URI.create(base + "/services/x/Slow?ms=1000")).build(),
        HttpResponse.BodyHandlers.ofString());
    // Waiting on SlowServant.IN, up to five seconds, ensures the slow call holds the only slot
    // first.
    SlowServant.IN.await(5, TimeUnit.SECONDS);
    // refused before the servant runs: it would fail with 500
    HttpResponse<String> refused = get("/services/x/Slow?fail=1");
    assertEquals(403, refused.statusCode());
    assertEquals("core.e1010", json(refused).get("code"));
    assertEquals(200, slow.get().statusCode());

    // Both failures reach the servant; had the first kept its slot, the second would get 403.
    assertEquals(500, get("/services/x/Slow?fail=1").statusCode());
    assertEquals(500, get("/services/x/Slow?fail=1").statusCode());
    assertEquals(200, get("/services/x/Slow").statusCode());
    Map<String, Object> e = entry(data(get("/services/core/AclQuery")), "/x/Slow");
    // Total 4 is the slow call, two failures and one success; the refused call is not counted, and
    // 0 in progress shows every slot was released.
    assertEquals(List.of(4, 0), List.of(e.get("total"), e.get("thread")));
  }
}
