/*
 * Starts the server with servant.home at src/test/resources/servants and CORS on, then calls
 * CookieServant at /services/x/Cookie to check the Set-Cookie header, cookie lookup and CORS
 * headers.
 */
package com.renrilia.backend.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renrilia.webloader.ServerTestBase;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A user's servant from servant.home sets and reads a cookie with CookieManager. CORS is on with no
 * matcher set.
 */
class CookieTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    start("servant.home", "src/test/resources/servants", "http.cors", "true");
  }

  @Test
  void servantSetsAndReadsCookie() throws Exception {
    HttpResponse<String> r = get("/services/x/Cookie");
    assertEquals("sid=v1; Path=/; Secure; HttpOnly; SameSite=None", r.headers().firstValue("Set-Cookie").get());
    // The first call sends no cookie, so the servant answers its default.
    assertEquals("none", data(r).get("sid"));
    // Cookie names are matched by case: Sid is ignored and sid gives b.
    assertEquals("b", data(get("/services/x/Cookie", "Cookie", "Sid=a; sid=b")).get("sid"));
  }

  @Test
  void noOriginIsAnsweredWithoutCorsMatcher() throws Exception {
    HttpResponse<String> r = get("/services/x/Cookie", "Origin", "http://other.org");
    assertFalse(r.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    assertFalse(r.headers().firstValue("Access-Control-Allow-Credentials").isPresent());
  }
}
