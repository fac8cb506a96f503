/*
 * Starts the server with the websocket master file and two temporary folders, one holding a ready
 * endpoint file and one left empty. Each test checks endpoints from a kind of loader by connecting
 * with talk and comparing the messages received. The last test writes a file into the empty folder
 * and polls the descriptor factory until the new endpoint appears.
 */
package com.renrilia.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renrilia.webloader.ServerTestBase;

import java.net.URI;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Websocket endpoints of the started program, loaded by every kind of loader, and their scripts.
 */
class WebSocketTest extends ServerTestBase {

  static Path local;
  static Path hot;

  @BeforeAll
  static void setUp() throws Exception {
    local = Files.createTempDirectory("wslocal");
    hot = Files.createTempDirectory("wshot");
    // This file is written before start, and its endpoint sends local when a client opens.
    Files.writeString(local.resolve("l.xml"),
        "<endpoint id=\"local\" path=\"/ws/local\"><on-open><ws-send msg=\"local\"/></on-open></endpoint>");
    start("ws.master", "classpath:/ws/master.xml", "ws.test.local", local.toString(), "ws.test.hot", hot.toString());
  }

  /**
   * Connects, sends each message (b: for binary), closes, and returns what
   * came back, ending with the close code.
   */
  static List<String> talk(String path, String... messages) throws Exception {
    List<String> got = new ArrayList<>();
    CompletableFuture<Integer> closed = new CompletableFuture<>();
    // Turns the http base URL into a ws one.
    WebSocket ws = client.newWebSocketBuilder().buildAsync(URI.create(base.replace("http", "ws") + path),
        new WebSocket.Listener() {
          public CompletionStage<?> onText(WebSocket w, CharSequence text, boolean last) {
            got.add(text.toString());
            // Asks for the next message; without this request the listener receives nothing after
            // the first.
            w.request(1);
            return null;
          }

          public CompletionStage<?> onBinary(WebSocket w, ByteBuffer data, boolean last) {
            got.add("b:" + StandardCharsets.UTF_8.decode(data));
            w.request(1);
            return null;
          }

          public CompletionStage<?> onClose(WebSocket w, int code, String reason) {
            // Completes with the close code of the server, which talk adds last.
            closed.complete(code);
            return null;
          }
        }).join();
    for (String m : messages) {
      (m.startsWith("b:") ? ws.sendBinary(ByteBuffer.wrap(m.substring(2).getBytes()), true) : ws.sendText(m, true)).join();
    }
    // Gives the server time to answer before the close is sent.
    Thread.sleep(300);
    ws.sendClose(WebSocket.NORMAL_CLOSURE, "");
    // Waits up to five seconds for the close; the demo endpoint closes first with 1003, and the
    // others answer the 1000 sent by the client.
    got.add(String.valueOf(closed.get(5, TimeUnit.SECONDS)));
    return got;
  }

  @Test
  void demoEchoAndScripts() throws Exception {
    assertEquals(List.of("hello,this is a demo websocket service.", "This connection will be closed.88", "1003"),
        talk("/ws/demo"));
    assertEquals(List.of("hello", "b:abc", "1000"), talk("/ws/echo", "hello", "b:abc"));
    // The script of the t endpoint uses the path variable bob and the query value q, and answers
    // each text and binary message.
    assertEquals(List.of("hi bob [1]", "got hello", "data YWJj", "1000"), talk("/ws/t/bob?q=1", "hello", "b:abc"));
  }

  @Test
  void outerLoader() throws Exception {
    assertEquals(List.of("outer", "1000"), talk("/ws/outer"));
  }

  @Test
  void classpathLoader() throws Exception {
    assertEquals(List.of("cp", "1000"), talk("/ws/cp"));
  }

  @Test
  void localPathLoader() throws Exception {
    assertEquals(List.of("local", "1000"), talk("/ws/local"));
  }

  @Test
  void hotPathPicksUpNewFile() throws Exception {
    WSDescriptorFactory factory = WSDescriptorFactory.get();
    assertNull(factory.lookup("hot"));
    Files.writeString(hot.resolve("h.xml"), "<endpoint id=\"hot\" path=\"/ws/hot\"/>");
    // Polls up to 50 times, 100 ms apart (about five seconds), for the hot loader to pick up the
    // new file.
    for (int i = 0; i < 50 && factory.lookup("hot") == null; i++) {
      Thread.sleep(100);
    }
    assertEquals("/ws/hot", factory.lookup("hot").getPath());
  }
}
