/*
 * Robolectric tests that launch MainActivity with different intents, then check the URL its
 * WebView last loaded, whether the task moved to the back and whether the activity is finishing.
 * Every test builds its activity through start, and the back-press and test-loop cases then
 * advance the main looper again before asserting.
 */
package br.com.quametia.pitangua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String START_PAGE = "https://localhost/index.html";

  /**
   * Sets the intent's target to MainActivity, since callers build it from an action alone, then
   * runs the full lifecycle setup and drains the main looper so work posted during setup has run
   * before the WebView is read.
   */
  private static MainActivity start(Intent intent) {
    intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String loadedUrl(MainActivity activity) {
    // Cordova gives its WebView the id 100.
    return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
  }

  @Test
  public void launchLoadsStartPage() {
    MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
    assertEquals(START_PAGE, loadedUrl(activity));
    assertFalse(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  public void backgroundLaunchMovesTaskToBackAndLoadsPage() {
    // The cdvStartInBackground extra set to true should send the task to the back while the start
    // page still loads.
    MainActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("cdvStartInBackground", true));
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    assertEquals(START_PAGE, loadedUrl(activity));
  }

  @Test
  public void testLoopLoadsSsoRouteAndFinishesAfterFiftySeconds() {
    MainActivity activity = start(new Intent("com.google.intent.action.TEST_LOOP"));
    // The test-loop action loads the start page with an sso route and token query appended after
    // the hash.
    assertEquals(START_PAGE + "#/sso?token=<TEST_LOOP_TOKEN>", loadedUrl(activity));
    // Advancing 49 seconds and then 1 more pins the finish to the 50-second mark of looper time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
    assertFalse(activity.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backPressExitsFullscreenAndStays() {
    MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // A back press loads a javascript URL that exits fullscreen, rather than finishing the
    // activity.
    assertTrue(loadedUrl(activity).startsWith("javascript:if (document.webkitExitFullscreen) {"));
    assertFalse(activity.isFinishing());
  }
}
