/*
 * Checks that services named through several catalog sources in the entry file
 * classpath:/catalogs.xml can be reached over HTTP. Before the server starts, setUp builds a
 * temporary jar that holds service XML files under boot/jarsvc and an empty class boot/JarBoot. It
 * then installs a class loader over that jar as the context loader, so the classpath source can
 * find them. Each test asks for /services paths and checks status codes or the catalog and service
 * lists.
 */
package com.renrilia.backend.description;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrilia.webloader.ServerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** FromInner, FromXmlResource and FromClasspath (folder and jar) named in a test entry file. */
class CatalogSourcesTest extends ServerTestBase {

  @BeforeAll
  static void setUp() throws Exception {
    Path jar = Files.createTempFile("svc", ".jar");
    jar.toFile().deleteOnExit();
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      // Shared tail of each service element: it closes the id attribute and names the Who module,
      // so ids J and K come out as complete elements.
      String who = "' module='com.renrilia.backend.service.Who'/>";
      // Directory entries have an empty body and a trailing slash; the subfolder jar becomes the
      // catalog path /jar, which fromClasspath and queryAndList expect.
      put(out, "boot/jarsvc/", "");
      put(out, "boot/jarsvc/j.xml", "<service id='J" + who);
      put(out, "boot/jarsvc/jar/", "");
      put(out, "boot/jarsvc/jar/k.xml", "<service id='K" + who);
      out.putNextEntry(new JarEntry("boot/JarBoot.class"));
      out.write(emptyClass("boot/JarBoot"));
    }
    // the bootstrap class and the services are seen only through the context class loader
    Thread.currentThread().setContextClassLoader(
        new URLClassLoader(new URL[] {jar.toUri().toURL()}, CatalogSourcesTest.class.getClassLoader()));
    // This must run after the context class loader is set, because the catalogs are loaded while
    // the server starts.
    start("servant.entry.master", "classpath:/catalogs.xml");
  }

  static void put(JarOutputStream out, String name, String text) throws Exception {
    out.putNextEntry(new JarEntry(name));
    out.write(text.getBytes());
  }

  /** The class file of an empty public class. */
  static byte[] emptyClass(String name) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(bytes);
    d.writeInt(0xCAFEBABE);
    d.writeInt(52);
    d.writeShort(5);
    d.writeByte(7);
    d.writeShort(2);
    d.writeByte(1);
    d.writeUTF(name);
    d.writeByte(7);
    d.writeShort(4);
    d.writeByte(1);
    d.writeUTF("java/lang/Object");
    d.writeShort(0x21);
    d.writeShort(1);
    d.writeShort(3);
    d.writeLong(0); // no interfaces, fields, methods, attributes
    return bytes.toByteArray();
  }

  /**
   * Asserts that every given path under /services answers with the code, and names the path in the
   * failure message.
   */
  static void status(int code, String... paths) throws Exception {
    for (String path : paths) {
      assertEquals(code, get("/services" + path).statusCode(), path);
    }
  }

  @Test
  void fromInner() throws Exception {
    status(200, "/in/Who", "/in/deep/Who");
    // a catalog without a name drops its subtree
    status(404, "/in/Gone", "/Gone");
  }

  @Test
  void fromXmlResource() throws Exception {
    status(200, "/res/R", "/res/x/R");
  }

  @Test
  void fromClasspath() throws Exception {
    status(200, "/A", "/sub/P", "/J", "/jar/K");
  }

  @Test
  void queryAndList() throws Exception {
    List<?> catalogs = (List<?>) data(get("/services/")).get("catalog");
    assertEquals(5, catalogs.size());
    assertEquals("{path=/, service=[], name=}", catalogs.get(4).toString());
    assertEquals(true, catalogs.get(3).toString().contains("path=/jar"));
    assertEquals(11, ((List<?>) data(get("/services/core/ServiceList")).get("list")).size());
  }
}
