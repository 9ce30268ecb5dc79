/*
 * Drives the Turbo screen end to end under Robolectric. Each test first has JS open it through the
 * Turbo native module with a start URL, base URL, bar colour and error texts, then builds
 * TurboActivity from the intent that call started. The helpers let the main looper run before
 * reading the current page from the nav host's child fragments. They fake a link by calling the
 * WebViewClient the page installs on the session's WebView, and count turboClose events emitted to
 * JS. The tests cover the root page's bar and close icon, push and back navigation, outside links
 * handed to a browser, and the error dialog.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dradenix.mobile.turbo.features.web.WebFragment;
import com.dradenix.mobile.turbo.features.web.WebHomeFragment;
import com.dradenix.mobile.turbo.main.TurboActivity;
import com.facebook.react.bridge.JavaOnlyMap;

import dev.hotwire.turbo.session.TurboSessionNavHostFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Turbo screen that JS opens through TurboPackage's module. */
@RunWith(RobolectricTestRunner.class)
public class TurboTest {
  /**
   * Passed as both url and baseUrl, so the tests expect links that begin with it to stay inside
   * the screen and any other link to leave it.
   */
  private static final String START = "https://lessons.test/";
  private TurboActivity activity;

  @Before
  public void open() {
    Host host = new Host();
    // barTintColor is checked on the toolbar in the first test, and the two error texts in the
    // dialog of the last test.
    host.<TurboPackage.Turbo>module("Turbo").open(JavaOnlyMap.of("url", START, "baseUrl", START,
        "barTintColor", "#336699", "errorMessage", "Could not load the page", "errorButton", "Close"));
    // Robolectric only records an activity start, so the test takes that intent and builds the
    // activity from it itself.
    Intent started = shadowOf(host.main.get().getApplication()).getNextStartedActivity();
    assertEquals(TurboActivity.class.getName(), started.getComponent().getClassName());
    // setup takes the activity through create, start and resume to visible. The nav host's first
    // page is added by a commit that runs later, which page() waits for.
    activity = Robolectric.buildActivity(TurboActivity.class, started).setup().get();
  }

  /** Fragment transactions and dialog clicks wait behind the next frame's layout. */
  private static void nextFrame() {
    // Moving the paused main looper's clock on by 50 ms runs everything posted for that time, not
    // only what is due now. That covers several frames, including the nav host's later pop after
    // back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  private WebFragment page() {
    nextFrame();
    // The nav host puts pages into its own view, whose id is the fragment's id, so the current
    // page is the child fragment found under navHost.getId().
    Fragment navHost = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_host);
    return (WebFragment) navHost.getChildFragmentManager().findFragmentById(navHost.getId());
  }

  /** The session's WebView, which has visited the current page. */
  private WebView webView() {
    WebView webView = ((TurboSessionNavHostFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.main_nav_host)).getSession().getWebView();
    // This guards the link and error tests: the WebView they call into must already have loaded
    // the location of the page the test takes as current.
    assertEquals(page().getLocation(), shadowOf(webView).getLastLoadedUrl());
    return webView;
  }

  /** The page follows a link, as the WebView reports it. */
  private boolean follow(String url) {
    WebView webView = webView();
    // The page's client returns true whether or not it navigated, so callers check the resulting
    // page or started intent to tell which path was taken.
    return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
  }

  private static int icon(Toolbar toolbar) {
    // Drawables have no useful equality, so the icon is compared by the resource id Robolectric
    // recorded when it was created.
    return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
  }

  private static int closed() {
    // Counts the turboClose events recorded as sent to JS. Each test expects none while the screen
    // stays open and exactly one when it closes.
    return Host.events("RCTDeviceEventEmitter.emit", "turboClose").size();
  }

  @Test
  public void theRootPageShowsTheBarAndItsCloseIconClosesTheScreen() {
    WebFragment root = page();
    assertTrue(root instanceof WebHomeFragment);
    assertEquals(START, root.getLocation());
    Toolbar toolbar = root.toolbarForNavigation();
    assertEquals(Color.parseColor("#336699"), ((ColorDrawable) toolbar.getBackground()).getColor());
    // The title colour is read from Toolbar's private field by reflection.
    assertEquals(Color.WHITE, (int) ReflectionHelpers.getField(toolbar, "mTitleTextColor"));
    assertEquals(R.drawable.ic_close, icon(toolbar));
    // Clicks every ImageButton child, which includes the navigation button whose listener presses
    // back.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ImageButton) {
        toolbar.getChildAt(i).performClick();
      }
    }
    // Back on the root page closes the screen: one close event and a finishing activity.
    assertEquals(1, closed());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLinkUnderTheBaseOpensAPageThatBackLeavesAndBackAtTheRootCloses() {
    String lesson = START + "lessons/1";
    assertTrue(follow(lesson));
    WebFragment next = page();
    // The exact class must be WebFragment: the lesson location has to resolve to a different
    // destination than the root's WebHomeFragment.
    assertEquals(WebFragment.class, next.getClass());
    assertEquals(lesson, next.getLocation());
    assertEquals(R.drawable.ic_baseline_arrow_back_24, icon(next.toolbarForNavigation()));

    // This back press takes the activity back-stack entry that navigate added. The nav host's
    // listener then pops its child page later, which page() lets run before the check.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    assertTrue(page() instanceof WebHomeFragment);
    assertEquals(R.drawable.ic_close, icon(page().toolbarForNavigation()));
    // Leaving a pushed page must not close the screen.
    assertEquals(0, closed());

    // With both back stacks empty, back on the root page ends the screen.
    activity.onBackPressed();
    assertEquals(1, closed());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLinkOutsideTheBaseGoesToTheBrowser() {
    WebFragment root = page();
    // The link lies outside START, so it must go out as an ACTION_VIEW intent for that URI while
    // the same root page stays shown.
    assertTrue(follow("https://elsewhere.test/page"));
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(Uri.parse("https://elsewhere.test/page"), browser.getData());
    assertEquals(root, page());
  }

  @Test
  public void aFailedVisitShowsTheErrorWhoseButtonClosesTheScreen() {
    WebView webView = webView();
    // Calls the four-argument onReceivedError, the form the page's client overrides.
    shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "not found", START);
    // The failure reaches JS as turboError before the dialog is checked.
    assertEquals(1, Host.events("RCTDeviceEventEmitter.emit", "turboError").size());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog's message and buttons are read only after a frame has run.
    nextFrame();
    assertEquals("Could not load the page",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    // The neutral button closes the screen the same way the close icon does: one close event and a
    // finishing activity.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    nextFrame();
    assertEquals(1, closed());
    assertTrue(activity.isFinishing());
  }
}
