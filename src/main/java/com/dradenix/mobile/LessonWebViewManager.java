/*
 * Provides the native "LessonWebView" component: a full-size WebView that loads the bundled lesson
 * page and carries messages in both directions. The page calls lesson.post(), which becomes an
 * OnMessageEvent for the view and reaches JavaScript through the onMessage prop. In the other
 * direction, JavaScript sends the "post" command, which fires a DOM "message" event in the page
 * with the string as its data.
 */
package com.dradenix.mobile;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.dradenix.mobile.events.OnMessageEvent;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class LessonWebViewManager extends SimpleViewManager<WebView> {
  public static final int COMMAND_RELOAD  = 1;
  public static final int COMMAND_POST_MESSAGE  = 2;
  public static final String REACT_CLASS =  "LessonWebView";
  private ThemedReactContext reactContext;
  private Activity activity;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  class MessageInterface {

    WebView mWebView;

    MessageInterface(WebView webView) {
      this.mWebView = webView;
    }

    /**
     * The WebView calls this on its own background thread, not the UI thread; the event carries
     * the view's id so it reaches the right component.
     */
    @JavascriptInterface
    public void post(String message) {
      Log.d("postMessage", message);
      dispatchEvent(this.mWebView, new OnMessageEvent(mWebView.getId(), message));
    }
  }

  protected static void dispatchEvent(WebView view, Event event) {
    // The cast holds because createViewInstance builds each WebView with the ThemedReactContext,
    // which is a ReactContext.
    ReactContext reactContext = (ReactContext)view.getContext();
    EventDispatcher eventDispatcher =
    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
    eventDispatcher.dispatchEvent(event);
  }

  @Override
  public WebView createViewInstance(ThemedReactContext context) {
    reactContext = context;
    this.activity = context.getCurrentActivity();

    WebView webView =  new WebView(reactContext);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    // Allow local files to load other local files and urls, but not their scripts to read them
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);

    webView.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    // Exposed to page scripts as window.lesson; each WebView gets its own interface bound to that
    // view.
    webView.addJavascriptInterface(new MessageInterface(webView), "lesson");
    webView.loadUrl("file:///android_asset/lesson/index.html");

    return webView;
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    // JavaScript looks up commands by these names, so the ids here must match the cases in
    // receiveCommand.
    return MapBuilder.of(
      "reload", COMMAND_RELOAD,
      "post", COMMAND_POST_MESSAGE
    );
  }

  @Override
  public void receiveCommand(WebView root, int commandId, @Nullable ReadableArray args) {
    switch (commandId) {
      case COMMAND_RELOAD:
        root.reload();
        break;
      case COMMAND_POST_MESSAGE:
        // The "post" command needs args holding a string at index 0, and any other command id is
        // ignored. Example: sending hi gives the page a MessageEvent whose data is "hi".
        Log.d("POSTMESSAGE", args.getString(0));
        // Quote the message as a JS string literal so it cannot break out of the script
        root.evaluateJavascript("document.dispatchEvent(new MessageEvent('message', {data: " + JSONObject.quote(args.getString(0)) + "}))", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) {
            Log.d("Post message", value);
          }
        });
        break;
    }
  }

  @Nullable
  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Maps the native event name "onMessageEvent" to the onMessage prop, so the name an
    // OnMessageEvent is dispatched under has to match this key.
    return MapBuilder.of("onMessageEvent", MapBuilder.of("registrationName", "onMessage"));
  }

}
