/*
 * Shared harness for the HTTP tests. start copies setting pairs into system properties, starts the
 * program on port 0 and records the chosen port in base. send and get then issue requests through
 * one shared client, json and data parse the replies, and stop shuts the server down after the
 * class. start must run before any request, because base is null until then.
 */
package com.renrilia.webloader;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;

/**
 * Starts the program through Launcher on a free port, with the given settings, and calls it over
 * HTTP. Each test class runs in a JVM of its own (see pom.xml).
 */
public abstract class ServerTestBase {

  protected static Server server;
  protected static String base;
  protected static final HttpClient client = HttpClient.newHttpClient();

  protected static void start(String... settings) throws Exception {
    // Settings are key and value pairs; an odd trailing key is ignored, because the loop needs i +
    // 1 in range.
    for (int i = 0; i + 1 < settings.length; i += 2) {
      System.setProperty(settings[i], settings[i + 1]);
    }
    // Port 0 lets the system pick a free port, which is then read back from the first connector.
    server = Launcher.start(0);
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterAll
  static void stop() throws Exception {
    if (server != null) {
      server.stop();
    }
  }

  protected static HttpResponse<String> send(String method, String path, HttpRequest.BodyPublisher body,
      String... headers) throws Exception {
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path)).method(method, body);
    for (int i = 0; i + 1 < headers.length; i += 2) {
      builder.header(headers[i], headers[i + 1]);
    }
    return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
  }

  protected static HttpResponse<String> get(String path, String... headers) throws Exception {
    return send("GET", path, HttpRequest.BodyPublishers.noBody(), headers);
  }

  @SuppressWarnings("unchecked")
  protected static Map<String, Object> json(HttpResponse<String> response) throws Exception {
    return new ObjectMapper().readValue(response.body(), Map.class);
  }

  @SuppressWarnings("unchecked")
  protected static Map<String, Object> data(HttpResponse<String> response) throws Exception {
    // The data member of the reply envelope, or null when it is absent.
    return (Map<String, Object>) json(response).get("data");
  }
}
