/*
 * Follows finished requests through tracing into metrics, read back by the List, Current, Hist and
 * Exporter services, and checks the archive's row rule alone.
 */
package com.renrilia.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.backend.metrics.ServiceMetrics;
import com.renrilia.rrm.RRArchive;
import com.renrilia.webloader.ServerTestBase;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Traces of finished requests become round-robin metrics, shown by the four metrics services.
 */
class MetricsTest extends ServerTestBase {

  /**
   * Metric id built from the prefix svc.thpt, the method in parentheses and the service path.
   */
  static final String WHO = "svc.thpt:(GET)/core/Who";

  @BeforeAll
  static void setUp() throws Exception {
    start();
  }

  static int num(Object o) {
    // Parsed JSON numbers may come back as different Number types, so they are compared via
    // intValue.
    return ((Number) o).intValue();
  }

  @Test
  @SuppressWarnings("unchecked")
  void callsBecomeMetrics() throws Exception {
    // keep the three calls in one half-hour row
    long left = 1800000 - System.currentTimeMillis() % 1800000;
    // 1800000 ms is half an hour; e.g. 1797000 ms past a boundary leaves 3000, so the test sleeps
    // 3100 ms into the next row.
    if (left < 5000) {
      Thread.sleep(left + 100);
    }
    // An incoming X-B3-TraceId is kept as the trace id and echoed back; without it each call gets
    // its own generated id.
    assertEquals("abc123", json(get("/services/core/Who", "X-B3-TraceId", "abc123")).get("trace"));
    assertNotEquals(json(get("/services/core/Who")).get("trace"), json(get("/services/core/Who")).get("trace"));

    List<Map<String, Object>> list = (List<Map<String, Object>>) data(get("/services/metrics/List")).get("list");
    Map<String, Object> entry = list.stream().filter(m -> WHO.equals(m.get("id"))).findFirst().get();
    // Three Who calls so far, all in the current row.
    assertEquals(3, num(((Map<String, Object>) entry.get("row")).get("tms")));

    Map<String, Object> row = (Map<String, Object>) data(get("/services/metrics/Current?id=" + WHO + "&cycle=halfhour")).get("row");
    assertEquals(3, num(row.get("tms")));
    assertEquals(0, num(row.get("err")));
    assertTrue((double) row.get("min") <= (double) row.get("avg") && (double) row.get("avg") <= (double) row.get("max"));
    List<Map<String, Object>> rows = (List<Map<String, Object>>) data(get("/services/metrics/Hist?id=" + WHO)).get("rows");
    assertEquals(3, num(rows.get(rows.size() - 1).get("tms")));

    HttpResponse<String> export = get("/services/metrics/Exporter");
    assertTrue(export.headers().firstValue("Content-Type").get().startsWith("text/plain"));
    // Metric name, the labels cycle, ip, port, app, path and method, then the count written as a
    // double.
    String line = "svc_thpt_tms{cycle=\"halfhour\",ip=\"\",port=\"\",app=\"\",path=\"/core/Who\",method=\"GET\"} 3.0";
    assertTrue(export.body().contains(line), export.body());
    String minute = get("/services/metrics/Exporter?cycle=minute").body();
    assertTrue(minute.contains("svc_thpt_tms{cycle=\"minute\",") && !minute.contains("halfhour"), minute);
  }

  @Test
  @SuppressWarnings("unchecked")
  void errorPaths() throws Exception {
    HttpResponse<String> unknown = get("/services/metrics/Hist?id=nope");
    assertEquals(400, unknown.statusCode());
    assertEquals("DataNotFound", json(unknown).get("code"));
    assertEquals("ParaNotFound", json(get("/services/metrics/Hist")).get("code"));

    // a failed request counts in err; an unsampled one is not counted
    get("/services/no/Such");
    get("/services/no/Other", "X-B3-Sampled", "0");
    Map<String, Object> row = (Map<String, Object>) data(get("/services/metrics/Current?id=svc.thpt:(GET)/no/Such")).get("row");
    // The failed request is counted once, and as an error.
    assertEquals(1, num(row.get("err")));
    assertEquals(1, num(row.get("tms")));
    // Unsampled spans never reach the RRDExtractor in Tracer.finishSpan, so no metric exists for
    // this path and Current answers DataNotFound.
    assertEquals("DataNotFound", json(get("/services/metrics/Current?id=svc.thpt:(GET)/no/Other")).get("code"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void archiveRule() {
    // A half-hour archive with a 1000 ms step that keeps 2 rows.
    RRArchive<ServiceMetrics> rra = new RRArchive<>("halfhour", 1000, 2);
    long[] times = {100, 900, 1500, 2100};
    double[] durations = {10, 30, 5, 7};
    Map<String, Object> json = new TreeMap<>();
    for (int i = 0; i < times.length; i++) {
      ServiceMetrics m = new ServiceMetrics("id", "svc", "GET", "/a");
      // The second argument marks a failure, and only i == 1 is one.
      m.count(durations[i], i == 1);
      rra.update(m, times[i]);
      if (i == 1) {
        // two data in one step merge into one row
        rra.report(json, true);
        // Times 100 and 900 share step t=0: tms 2, err 1, min 10, max 30, avg (10+30)/2 = 20.
        assertEquals("{avg=20.0, err=1, max=30.0, min=10.0, t=0, tms=2}", new TreeMap<>((Map<String, Object>) json.get("row")).toString());
      }
    }
    // later steps start new rows, the oldest drops past 2 rows
    rra.report(json, false);
    List<Map<String, Object>> rows = (List<Map<String, Object>>) json.get("rows");
    assertEquals(2, rows.size());
    // Times 1500 and 2100 open rows t=1000 and t=2000, pushing out t=0; the t=1000 row holds only
    // duration 5.
    assertEquals(1000L, rows.get(0).get("t"));
    assertEquals(2000L, rows.get(1).get("t"));
    assertEquals(5.0, rows.get(0).get("avg"));
  }
}
