/*
 * Starts the server with servant.home set to the test folder /service and exercises the message
 * formats and HTTP handling through EchoServant services. It covers JSON with pretty printing,
 * JSONP and an output path, YAML, text, raw JSON requests, multipart and form posts, gzip in both
 * directions, the content digest, cache headers and OPTIONS. The helpers post and gzip build
 * request bodies, and MessageSettingsTest shares EMPTY and BIG.
 */
package com.renrilia.backend.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.webloader.ServerTestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The message formats and HTTP tools with the default settings, through the test servants of
 * src/test/resources/service.
 */
class MessageTest extends ServerTestBase {

  /**
   * Top-level keys of a reply whose request body gave no JSON object fields, so only the envelope
   * remains.
   */
  static final Set<String> EMPTY = Set.of("data", "duration", "trace", "code", "reason");
  /**
   * About 2 KB of JSON, large enough to come back compressed when the client accepts gzip, unlike
   * the small GET reply in gzipBothWays.
   */
  static final String BIG = "{\"pad\":\"" + "x".repeat(2000) + "\"}";

  @BeforeAll
  static void setUp() throws Exception {
    start("servant.home", MessageTest.class.getResource("/service").getPath());
  }

  static HttpResponse<String> post(String path, String body, String... headers) throws Exception {
    return send("POST", path, BodyPublishers.ofString(body), headers);
  }

  static byte[] gzip(String text) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The try block closes the gzip stream before toByteArray, and closing it writes the gzip
    // trailer.
    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
      gz.write(text.getBytes("utf-8"));
    }
    return out.toByteArray();
  }

  @Test
  void jsonRootPrettyJsonpAndOutputPath() throws Exception {
    HttpResponse<String> r = post("/services/Echo", "{\"a\":1}");
    assertEquals(1, json(r).get("a"));
    assertTrue(r.body().contains("\n  \"a\" : 1"), r.body());
    // An array, an empty body and invalid JSON all leave no extra keys, and pretty=false keeps the
    // output on one line.
    for (String body : new String[] {"[1,2]", "", "not json"}) {
      r = post("/services/Echo?pretty=false", body);
      assertEquals(EMPTY, json(r).keySet(), body);
      assertFalse(r.body().contains("\n"));
    }
    String jsonp = post("/services/Echo?callback=fn", "{\"a\":1}").body();
    assertTrue(jsonp.startsWith("fn({") && jsonp.endsWith("})"), jsonp);
    // only=true makes EchoServant set the output path $.data, so the reply is just that object.
    assertEquals(Set.of("digest", "q"), json(get("/services/Echo?only=true")).keySet());
  }

  @Test
  void yamlTextAndJsonRequest() throws Exception {
    HttpResponse<String> r = post("/services/x/Yaml", "a: 1\nb: [x, y]\n");
    assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/yaml"));
    // The keys of the request are kept, and the data map of the servant is appended in YAML block
    // style.
    assertTrue(r.body().startsWith("a: 1\nb:\n- x\n- y\ndata:\n  seen: yaml\n"), r.body());

    r = post("/services/x/Text", "hello");
    assertEquals("text/plain;charset=utf-8", r.headers().firstValue("Content-Type").get());
    assertEquals("hello!", r.body());

    r = post("/services/x/Req", "{\"k1\":1,\"k2\":2}");
    assertEquals("[k1, k2]", r.headers().firstValue("X-Keys").get());
    assertEquals("", r.body());
  }

  @Test
  @SuppressWarnings("unchecked")
  void multipartPostListsFiles() throws Exception {
    String body = "--B\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"a.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nfile body\r\n"
        + "--B\r\nContent-Disposition: form-data; name=\"n\"\r\n\r\nv\r\n--B--\r\n";
    Map<String, Object> files = (Map<String, Object>) json(post("/services/x/Multi", body,
        "Content-Type", "multipart/form-data; boundary=B")).get("files");
    // Only the file part f1 is listed, not the plain field n; size 9 is the length of "file body".
    assertEquals(Map.of("f1", Map.of("field", "f1", "name", "a.txt", "size", 9, "type", "text/plain")), files);
  }

  @Test
  void formPostGivesParameters() throws Exception {
    Map<String, Object> data = data(post("/services/Echo", "q=hello",
        "Content-Type", "application/x-www-form-urlencoded"));
    assertEquals("hello", data.get("q"));
    // The digest stays empty for a form post, unlike the JSON post in digestFromHeaderOrBody.
    assertEquals("", data.get("digest"));
  }

  @Test
  void gzipBothWays() throws Exception {
    HttpRequest req = HttpRequest.newBuilder(URI.create(base + "/services/Echo"))
        .POST(BodyPublishers.ofByteArray(gzip(BIG)))
        .header("Content-Encoding", "gzip").header("Accept-Encoding", "gzip").build();
    HttpResponse<byte[]> r = client.send(req, HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("gzip", r.headers().firstValue("Content-Encoding").get());
    String text = new String(new GZIPInputStream(new ByteArrayInputStream(r.body())).readAllBytes(), "utf-8");
    // Once decompressed, the reply carries both the padding and the MD5 of the uncompressed
    // request body as the digest.
    assertTrue(text.contains("x".repeat(2000)) && text.contains(DigestUtils.md5Hex(BIG)), text);

    HttpResponse<String> small = get("/services/Echo", "Accept-Encoding", "gzip");
    assertFalse(small.headers().firstValue("Content-Encoding").isPresent());
    assertEquals("Ok", json(small).get("code"));
  }

  @Test
  void digestFromHeaderOrBody() throws Exception {
    assertEquals(DigestUtils.md5Hex("{}"), data(post("/services/Echo", "{}")).get("digest"));
    // The Content-MD5 header value wins over the MD5 of the body, even though abc is not the
    // digest of {}.
    assertEquals("abc", data(post("/services/Echo", "{}", "Content-MD5", "abc")).get("digest"));
  }

  @Test
  void clientCacheAndOptions() throws Exception {
    HttpResponse<String> r = get("/services/Echo", "Origin", "http://a.com");
    // By default replies forbid caching and, with CORS off, carry no allow-origin header.
    assertEquals("no-cache, no-store, must-revalidate", r.headers().firstValue("Cache-Control").get());
    assertFalse(r.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    // cache=true sets $enableClientCache in EchoServant, which gives a one-hour max-age.
    assertEquals("max-age=3600", get("/services/Echo?cache=true").headers().firstValue("Cache-Control").get());

    r = send("OPTIONS", "/services/Echo", BodyPublishers.noBody());
    assertEquals(200, r.statusCode());
    assertEquals("GET,PUT,POST,DELETE,OPTIONS", r.headers().firstValue("Allow").get());
  }
}
