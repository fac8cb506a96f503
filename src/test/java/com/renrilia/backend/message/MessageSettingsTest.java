/*
 * Starts the server with the test services and non-default HTTP settings: CORS limited by a
 * wildcard origin matcher, OPTIONS replies off, gzip and digest off, and intercept mode on. Each
 * test then sends requests and checks which headers and bodies these settings change compared with
 * MessageTest.
 */
package com.renrilia.backend.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.webloader.ServerTestBase;

import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP tools with the non-default settings: CORS on, OPTIONS, gzip and digest off, intercept mode.
 */
class MessageSettingsTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    // getResource turns the classpath folder /service into a file path for servant.home; the
    // remaining arguments are key and value pairs that ServerTestBase.start reads.
    start("servant.home", MessageSettingsTest.class.getResource("/service").getPath(),
        "http.cors", "true", "http.cors.matcher", "(wildcard)*.good.com", "http.option", "false",
        "http.gzip", "false", "http.digest", "false", "intercept.mode", "true");
  }

  @Test
  void corsForMatchingOriginOnly() throws Exception {
    // a.good.com matches the pattern *.good.com, so the origin is echoed back with credentials
    // allowed; bad.org matches nothing and gets neither header.
    HttpResponse<String> r = get("/services/core/Who", "Origin", "http://a.good.com:8080");
    assertEquals("http://a.good.com:8080", r.headers().firstValue("Access-Control-Allow-Origin").get());
    assertEquals("true", r.headers().firstValue("Access-Control-Allow-Credentials").get());
    r = get("/services/core/Who", "Origin", "http://bad.org");
    assertFalse(r.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    assertFalse(r.headers().firstValue("Access-Control-Allow-Credentials").isPresent());
  }

  @Test
  void optionsOff() throws Exception {
    assertEquals(404, send("OPTIONS", "/services/Echo", BodyPublishers.noBody()).statusCode());
  }

  @Test
  void interceptedBodyWithoutDigest() throws Exception {
    HttpResponse<String> r = send("POST", "/services/Echo", BodyPublishers.ofString("{\"a\":1}"));
    assertEquals(1, json(r).get("a"));
    // Digest is off, so EchoServant reports its empty default.
    assertEquals("", data(r).get("digest"));
  }

  @Test
  void gzipOff() throws Exception {
    HttpResponse<String> r = send("POST", "/services/Echo", BodyPublishers.ofString(MessageTest.BIG),
        "Accept-Encoding", "gzip");
    assertFalse(r.headers().firstValue("Content-Encoding").isPresent());
    assertTrue(r.body().contains("x".repeat(2000)));
    r = send("POST", "/services/Echo", BodyPublishers.ofByteArray(MessageTest.gzip("{\"a\":1}")),
        "Content-Encoding", "gzip");
    // With gzip off, the compressed request body is not unpacked, so the reply holds only the
    // envelope keys, as an unparsable body does in MessageTest.
    assertEquals(MessageTest.EMPTY, json(r).keySet());
  }
}
