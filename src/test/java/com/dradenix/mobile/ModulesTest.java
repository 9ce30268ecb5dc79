/*
 * Checks UploadRequest against a local HTTP server that records each request and answers with a
 * chosen status. It also reads the constants of RNConfig and Device. An upload resolves with the
 * status, its reason phrase and the body, whatever the status is. When nothing listens on the
 * port, it resolves with an error message instead.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** UploadRequest, RNConfig and Device, through the running host. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
  /**
   * The bytes 0x89 and 0xff lie outside ASCII, so they show whether the file part is sent as raw
   * bytes.
   */
  private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};

  /** Sends a form with a field and a file to a server on this machine that answers with status. */
  private static ReadableArray upload(Host host, String url) {
    // The form follows React Native's FormData shape: _parts holds name and value pairs. A file
    // value gives its type, a base64 data URI and a file name.
    JavaOnlyMap data = JavaOnlyMap.of("_parts", JavaOnlyArray.of(
        JavaOnlyArray.of("title", "My answer"),
        JavaOnlyArray.of("audio", JavaOnlyMap.of("type", "image/png",
            "uri", "data:image/png;base64," + Base64.encodeToString(IMAGE, Base64.NO_WRAP),
            "name", "answer.png"))));
    host.<UploadRequest>module("UploadRequest")
        .send(url, data, JavaOnlyMap.of("X-Token", "t0k3n"), host.promise());
    return host.resolved();
  }

  private static HttpServer server(int status, AtomicReference<String> received) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/upload", exchange -> {
      received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + "\n"
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
      byte[] body = "thanks".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  @Test
  public void uploadPostsTheFormAsMultipart() throws IOException {
    AtomicReference<String> received = new AtomicReference<>();
    HttpServer server = server(201, received);
    try {
      ReadableMap result = upload(new Host(), "http://127.0.0.1:" + server.getAddress().getPort() + "/upload").getMap(0);
      assertEquals(201, result.getInt("code"));
      // This is the reason phrase for 201.
      assertEquals("Created", result.getString("message"));
      assertEquals("thanks", result.getString("body"));
    } finally {
      server.stop(0);
    }
    String request = received.get();
    assertTrue(request, request.startsWith("POST t0k3n\n"));
    // Each part carries its own Content-Length: 9 for "My answer" and 8 for the eight image bytes.
    assertTrue(request, request.contains("Content-Disposition: form-data; name=\"title\"\r\n"
        + "Content-Length: 9\r\n\r\nMy answer\r\n"));
    assertTrue(request, request.contains("Content-Disposition: form-data; name=\"audio\"; filename=\"answer.png\"\r\n"
        + "Content-Type: image/png\r\nContent-Length: 8\r\n\r\n"
        + new String(IMAGE, StandardCharsets.ISO_8859_1) + "\r\n"));
  }

  @Test
  public void anErrorStatusResolvesAlikeAndAnUnreachableServerWithTheMessage() throws IOException {
    Host host = new Host();
    HttpServer server = server(500, new AtomicReference<>());
    try {
      // A 500 resolves like a success, with the status in code.
      assertEquals(500, upload(host, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload")
          .getMap(0).getInt("code"));
    } finally {
      server.stop(0);
    }
    int closedPort;
    // The socket binds a free port and closes at the end of the block, which leaves a port with no
    // listener.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // Both uploads share one host, and each call's promise has its own callback ids.
    String message = upload(host, "http://127.0.0.1:" + closedPort + "/upload").getString(0);
    assertTrue(message, message.contains("127.0.0.1"));
  }

  @Test
  public void configAndDeviceGiveTheirConstants() {
    // These are set before the host starts, so Device reads them.
    ShadowBuild.setManufacturer("Acme");
    ShadowBuild.setModel("Phone 7");
    Host host = new Host();
    Map<String, Object> config = host.<RNConfig>module("RNConfig").getConstants();
    assertEquals(BuildConfig.APPLICATION_ID, config.get("APPLICATION_ID"));
    // The expected values are those of the build variant the tests run against.
    assertEquals("release", config.get("BUILD_ENV"));
    assertEquals("release", config.get("BUILD_TYPE"));
    assertEquals(false, config.get("DEBUG"));
    assertEquals(3233, config.get("VERSION_CODE"));
    assertEquals("2022.2", config.get("VERSION_NAME"));
    Map<String, Object> device = host.<Device>module("Device").getConstants();
    assertEquals("Acme", device.get("manufacturer"));
    assertEquals("Phone 7", device.get("model"));
    assertEquals(Build.VERSION.RELEASE, device.get("androidVersion"));
  }
}
