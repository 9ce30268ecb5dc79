/*
 * Builds a LessonWebView through the manager that the running app registered, and checks its
 * WebView settings and start page. A message posted through the page's lesson interface must reach
 * JS as an event for the view's tag. The post and reload commands must reach the page. The post
 * command has to carry any string, quotes, backslashes and newlines included, as exactly one JS
 * value.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** LessonWebView: the lesson page's messages to JS and JS's commands to the page. */
@RunWith(RobolectricTestRunner.class)
public class LessonWebViewTest {
  /**
   * This is the React tag given to the new view, and the event sent to JS must carry the same tag.
   */
  private static final int TAG = 7;

  @Test
  public void pageMessagesReachJsAndJsCommandsReachThePage() throws Exception {
    Host host = new Host();
    UIManagerModule uiManager = host.context.getNativeModule(UIManagerModule.class);
    LessonWebViewManager manager =
        (LessonWebViewManager) uiManager.getViewManagerRegistry_DO_NOT_USE().get("LessonWebView");
    WebView webView = manager.createView(TAG, new ThemedReactContext((ReactApplicationContext) host.context,
        host.main.get()), null, null, new JSResponderHandler());
    ShadowWebView page = shadowOf(webView);
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(webView.getSettings().getDomStorageEnabled());
    assertTrue(webView.getSettings().getAllowFileAccess());
    assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
    assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    assertEquals("file:///android_asset/lesson/index.html", page.getLastLoadedUrl());
    // The start page is bundled with the app, so the lesson folder must exist among the app's
    // assets.
    assertTrue(webView.getContext().getAssets().list("lesson").length > 0);

    ((LessonWebViewManager.MessageInterface) page.getJavascriptInterface("lesson")).post("lesson done");
    ReadableArray event = Host.waitFor(() -> Host.last("RCTEventEmitter.receiveEvent"));
    assertEquals(TAG, event.getInt(0));
    assertEquals("onMessageEvent", event.getString(1));
    assertEquals("lesson done", event.getMap(2).getString("data"));
    // JS listens through the onMessage prop, which the manager's constants map to the
    // onMessageEvent event.
    assertEquals("onMessage", uiManager.getConstantsForViewManager("LessonWebView").getMap("directEventTypes")
        .getMap("onMessageEvent").getString("registrationName"));

    int post = manager.getCommandsMap().get("post");
    String message = "say \"hi\" \\ then\nbye";
    manager.receiveCommand(webView, post, JavaOnlyArray.of(message));
    String script = page.getLastEvaluatedJavascript();
    String prefix = "document.dispatchEvent(new MessageEvent('message', {data: ";
    assertTrue(script, script.startsWith(prefix) && script.endsWith("}))"));
    // Takes what lies between the prefix and the closing "}))", which should be the quoted message
    // alone.
    String literal = script.substring(prefix.length(), script.length() - 3);
    JSONArray parsed = new JSONArray("[" + literal + "]");
    // The text is parsed as the only element of a JSON array. Parsing fails, or gives more than
    // one element, unless the quotes, backslash and newline were escaped.
    assertEquals(1, parsed.length());
    assertEquals(message, parsed.getString(0));

    manager.receiveCommand(webView, manager.getCommandsMap().get("reload"), null);
    assertEquals(1, page.getReloadInvocations());
  }
}
