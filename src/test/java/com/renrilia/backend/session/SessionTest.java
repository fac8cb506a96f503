/*
 * Tests sessions without a server. The first test gets the default manager from
 * SessionManagerFactory through Settings, with session.ttl set as a system property, and walks one
 * session through hash values, pattern queries, login and expiry. The second test checks
 * CacheSession login timing, and checks that the factory still gives a local manager when both
 * session files cannot be read.
 */
package com.renrilia.backend.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrilia.cache.SimpleCacheObject;
import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

/**
 * Sessions as SessionManagerFactory builds them from the bundled session file.
 */
class SessionTest {

  @Test
  void factorySessionValuesLoginAndExpiry() {
    // This is set before getDefault, so the manager built there reports a TTL of 5000.
    System.setProperty("session.ttl", "5000");
    SessionManager sm = Settings.getToolkit(SessionManagerFactory.class).getDefault();
    assertTrue(sm instanceof LocalSessionManager);
    assertEquals(5000, sm.getSessionTTL());
    // Asking twice without create returns null each time, so a plain lookup does not create a
    // session.
    assertNull(sm.getSession("a", false));
    assertNull(sm.getSession("a", false));
    Session s = sm.getSession("a", true);
    assertSame(s, sm.getSession("a", false));

    s.hSet("g", "k1", "v1", true);
    // The false flag leaves the existing value v1 in place.
    s.hSet("g", "k1", "x", false);
    s.hSet("g", "k2", "v2", true);
    s.hSet("h", "k", "v", true);
    assertEquals("v1", s.hGet("g", "k1", "d"));
    assertEquals("d", s.hGet("g", "k3", "d"));
    assertEquals("d", s.hGet("none", "k1", "d"));
    assertTrue(s.hExist("g", "k2") && !s.hExist("g", "k3") && !s.hExist("none", "k1"));
    // The last argument is a glob: * matches any run of characters and ? matches one.
    assertEquals(List.of(Pair.of("k2", "v2")), s.hGetAll(new ArrayList<>(), "g", "*2"));
    assertEquals(List.of("k1"), s.hKeys(new ArrayList<>(), "g", "?1"));
    assertEquals(2, s.hKeys(new ArrayList<>(), "g", null).size());
    assertEquals(2, s.hLen("g"));
    s.hDel("g", "k1");
    s.hDel("h");
    assertEquals(1, s.hLen("g"));
    assertEquals(0, s.hLen("h"));

    long now = System.currentTimeMillis();
    assertFalse(s.isLoggedIn());
    s.setLoggedIn(true, 1000);
    assertTrue(s.isLoggedIn());
    assertFalse(s.isExpired(now));
    assertTrue(s.isExpired(now + 2000));
    // Expiring the session logs it out, clears its values and removes it from the manager.
    s.expire(now + 2000);
    assertFalse(s.isLoggedIn());
    assertEquals(0, s.hLen("g"));
    assertNull(sm.getSession("a", false));
  }

  @Test
  void cacheSessionAndUnreadableFile() {
    CacheSession s = new CacheSession(new SimpleCacheObject("c"));
    long now = System.currentTimeMillis();
    // With a ttl of 0, the session is still not expired 100 seconds later.
    s.setLoggedIn(true, 0);
    assertTrue(s.isLoggedIn());
    assertFalse(s.isExpired(now + 100000));
    s.setLoggedIn(true, 1000);
    assertFalse(s.isExpired(now));
    assertTrue(s.isExpired(now + 2000));

    Properties p = new DefaultProperties();
    PropertiesConstants.setString(p, "session.master", "/no/such.xml");
    PropertiesConstants.setString(p, "session.secondary", "/no/such.xml");
    SessionManagerFactory f = new SessionManagerFactory();
    f.configure(p);
    assertTrue(f.getSessionManager() instanceof LocalSessionManager);
  }
}
