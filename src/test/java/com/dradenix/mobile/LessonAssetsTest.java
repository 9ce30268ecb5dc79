/*
 * Checks LessonAssets against a local HTTP server: download, unpacking, content, size and removal
 * of a lesson. It also covers progress, deduplication and cancelling of a download that stalls
 * halfway. Failures are checked for a non-zip body, a missing file, a zip entry that escapes its
 * directory, and a URL path leading out of the assets folder. The server and its handlers are made
 * per test, and the host is started after the server. Events are matched to a download by the url
 * in their payload.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LessonAssets download and storage, through the module the running host holds. */
@RunWith(RobolectricTestRunner.class)
public class LessonAssetsTest {
  private final HttpServer server = server();
  private final AtomicInteger requests = new AtomicInteger();
  /**
   * Holds back the slow handler's second half until a test, or stop, counts this down.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private Host host;
  private LessonAssets assets;
  private File base;

  private static HttpServer server() {
    try {
      // Binding port 0 lets the system pick a free port, and url() reads that port back.
      return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Before
  public void start() throws IOException {
    serve("/lessons/abc.zip", zip("iv", "the-iv", "lesson_abc", "{\"cipher\":1}"));
    serve("/lessons/bad.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
    // "lessons/sibling" begins with the name of this lesson's own directory, "lessons/sib".
    serve("/lessons/sib.zip", zip("../sibling/evil", "outside"));
    // Half of 8192 bytes at once, the rest once the test lets it go.
    server.createContext("/lessons/slow.zip", exchange -> {
      requests.incrementAndGet();
      exchange.sendResponseHeaders(200, 8192);
      OutputStream body = exchange.getResponseBody();
      body.write(new byte[4096]);
      body.flush();
      try {
        release.await();
        body.write(new byte[4096]);
      } catch (InterruptedException | IOException ignored) {
      }
      exchange.close();
    });
    server.start();
    host = new Host();
    assets = host.module("LessonAssets");
    base = new File(host.context.getFilesDir(), "Assets");
  }

  @After
  public void stop() {
    // The latch is released before stopping, so a slow handler that is still waiting is let go
    // rather than left blocked.
    release.countDown();
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private void serve(String path, byte[] body) {
    server.createContext(path, exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
  }

  /** A zip of these entries, each name followed by its text. */
  private static byte[] zip(String... entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      // Entries come as name and text pairs, so the index steps by two.
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry(entries[i]));
        zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }

  /** The first event with this name for this url. */
  private ReadableMap event(String name, String url) {
    // Each event's arguments are its name and then its payload map. The result stays null until an
    // event for this url has arrived.
    return Host.waitFor(() -> Host.events("RCTDeviceEventEmitter.emit", name).stream()
        .map(event -> event.getMap(1))
        .filter(payload -> url.equals(payload.getString("url")))
        .findFirst().orElse(null));
  }

  @Test
  public void downloadUnpacksTheLessonWhichStorageCallsThenReadAndRemove() {
    String url = url("/lessons/abc.zip");
    assets.assetsExist(url, host.promise());
    // Before any download the lesson is absent, and reading its content rejects with
    // ContentReadFailed.
    assertFalse(host.resolved().getBoolean(0));
    assets.content(url, host.promise());
    assertEquals("ContentReadFailed", host.rejected().getMap(0).getString("code"));

    assets.download(url);
    event("completed", url);
    File zip = new File(base, "Downloads/abc.zip");
    // Waits until the downloaded zip has been removed from Downloads after unpacking.
    Host.waitFor(() -> zip.exists() ? null : true);

    assets.assetsExist(url, host.promise());
    assertTrue(host.resolved().getBoolean(0));
    File lesson = new File(base, "lessons/abc");
    assets.path(url, host.promise());
    assertEquals(lesson.getAbsolutePath(), host.resolved().getString(0));
    assets.content(url, host.promise());
    ReadableMap content = host.resolved().getMap(0);
    assertEquals("{\"cipher\":1}", content.getString("encrypted"));
    assertEquals("the-iv", content.getString("iv"));
    // The lesson's directory is named after the zip file, and content reports it with a trailing
    // slash. The encrypted text comes from the entry lesson_abc and the iv from the entry iv.
    assertEquals(lesson.getAbsolutePath() + "/", content.getString("path"));
    assets.getSize(host.promise());
    // The size counts the unpacked files' bytes: "the-iv" is 6 and {"cipher":1} is 12.
    assertEquals(6 + 12, host.resolved().getInt(0));

    assets.removeAssets(url, host.promise());
    assertTrue(host.resolved().getBoolean(0));
    assets.assetsExist(url, host.promise());
    assertFalse(host.resolved().getBoolean(0));
    assets.removeAll(host.promise());
    assertTrue(host.resolved().getBoolean(0));
    // removeAll deletes the whole Assets folder, and afterwards the size is 0.
    assertFalse(base.exists());
    assets.getSize(host.promise());
    assertEquals(0, host.resolved().getInt(0));
  }

  @Test
  public void progressWhileRunningOnceOnlyAndCancel() {
    String url = url("/lessons/slow.zip");
    assets.download(url);
    Host.waitFor(() -> {
      assets.getProgress(url, host.promise());
      // Each pass asks again, and progress is null until the download is known. The handler sends
      // 4096 of 8192 bytes, which gives 50.
      return host.resolved().isNull(0) || host.resolved().getInt(0) < 50 ? null : true;
    });
    assets.getProgress(url, host.promise());
    assertEquals(50, host.resolved().getInt(0));
    assets.download(url);
    // A second download of a url that is already running makes no new request.
    assertEquals(1, requests.get());

    assets.cancelDownload(url);
    release.countDown();
    Host.waitFor(() -> {
      assets.getProgress(url, host.promise());
      // Cancelling clears the progress entry, so the test waits until getProgress answers null.
      return host.resolved().isNull(0) ? true : null;
    });
    assertEquals(1, requests.get());
    assertTrue(Host.events("RCTDeviceEventEmitter.emit", "completed").isEmpty());
    // A cancelled download sends neither a completed nor a failed event.
    assertTrue(Host.events("RCTDeviceEventEmitter.emit", "failed").isEmpty());
  }

  @Test
  public void aFileThatIsNoZipAMissingOneOrAnEntryOutsideFailsAndLeavesNoStorage() {
    String url = url("/lessons/bad.zip");
    assets.download(url);
    assertTrue(event("failed", url).hasKey("error"));
    // Waits until no partial lesson directory is left.
    Host.waitFor(() -> new File(base, "lessons/bad").exists() ? null : true);

    String missing = url("/lessons/missing.zip");
    assets.download(missing);
    // No server context serves this path, so the download fails.
    assertTrue(event("failed", missing).hasKey("error"));

    String outside = url("/lessons/sib.zip");
    assets.download(outside);
    assertTrue(event("failed", outside).hasKey("error"));
    // The entry would land beside the lesson directory, and the failure leaves nothing there.
    assertFalse(new File(base, "lessons/sibling").exists());
  }

  @Test
  public void aPathOutsideTheAssetsStartsNothingAndFails() {
    String url = url("/../../evil.zip");
    assets.download(url);
    event("failed", url);
    assets.getProgress(url, host.promise());
    // No download entry was made, so progress is null.
    assertTrue(host.resolved().isNull(0));
  }
}
