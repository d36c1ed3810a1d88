/*
 * Robolectric tests of the CameraVideo recording screen, covering its permission request, camera
 * flip, timer, media store insert and returned result. open builds and sets up a fresh activity,
 * view and drawable look up ids by resource name, and tapRecord clicks the record button and then
 * drains the main looper. The CameraView here creates an empty file when takeVideo runs and posts
 * its start and end events to the main looper. The activity therefore learns that recording
 * changed only after an idle, which is why tapRecord idles after each click.
 */
package org.apache.cordova.mediacapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CameraVideoTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Kept so a test can drive the activity's later lifecycle steps, as the recording test does with
   * pause, stop and destroy.
   */
  private ActivityController<CameraVideo> controller;
  private CameraVideo activity;

  private void open() {
    controller = Robolectric.buildActivity(CameraVideo.class, new Intent(app, CameraVideo.class)).setup();
    activity = controller.get();
  }

  private <T extends View> T view(String name) {
    return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
  }

  /**
   * Gives the resource id the view's drawable was inflated from, so it can be compared with the id
   * that drawable(String) resolves by name.
   */
  private int drawable(ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  private int drawable(String name) {
    return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
  }

  private void tapRecord() {
    view("startStopRecord").performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void opensLayoutAndAsksForStorageOnlyWhenNotGranted() {
    open();
    assertTrue(view("camera") instanceof CameraView);
    assertTrue(view("btnFlipCam") instanceof ImageView);
    assertEquals("00:00", ((TextView) view("textViewTimer")).getText().toString());
    // Without the grant, opening asks for write storage and nothing else.
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    // After granting, a second open builds a new activity whose shadow shows no request at all.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    open();
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void flipTogglesFacing() {
    open();
    CameraView camera = view("camera");
    view("btnFlipCam").performClick();
    // The camera starts facing BACK, so the first click turns it FRONT and the second turns it
    // back.
    assertEquals("FRONT", camera.getFacing());
    view("btnFlipCam").performClick();
    assertEquals("BACK", camera.getFacing());
  }

  @Test
  public void recordWritesVideoAndCountsSeconds() {
    // Frames would move the host's clock on by their own delay, beyond the seconds counted here.
    ShadowChoreographer.setFrameDelay(Duration.ZERO);
    open();
    // A second tap before recording has started takes no second video.
    view("startStopRecord").performClick();
    // This tap's idle delivers the start event posted by the earlier click.
    tapRecord();
    File[] files = app.getExternalFilesDir(null).listFiles();
    assertEquals(1, files.length);
    // The file name is acme-video-, then one or more digits, then .mp4.
    assertTrue(files[0].getName().matches("acme-video-\\d+\\.mp4"));
    assertEquals(View.INVISIBLE, view("btnFlipCam").getVisibility());
    assertEquals(drawable("bt_record_pause"), drawable(view("startStopRecord")));
    TextView timer = view("textViewTimer");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("00:03", timer.getText().toString());
    // Counting from the earlier 3 seconds, 3723 seconds is 1 h 2 min 3 s, so the timer gains an
    // hours field once past an hour.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3720));
    assertEquals("01:02:03", timer.getText().toString());

    // Closed while recording, the screen's timer stops with it.
    controller.pause().stop().destroy();
    // After destroy, five more seconds pass without the timer text changing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals("01:02:03", timer.getText().toString());
  }

  @Test
  public void stopRegistersVideoAndReturnsItsUri() {
    open();
    tapRecord();
    // The first tap has already created the file, so it can be read before recording stops.
    File video = app.getExternalFilesDir(null).listFiles()[0];
    // The second tap stops recording, and its idle delivers the end event that resets the screen
    // and finishes the activity.
    tapRecord();
    assertEquals("00:00", ((TextView) view("textViewTimer")).getText().toString());
    assertEquals(View.VISIBLE, view("btnFlipCam").getVisibility());
    assertEquals(drawable("bt_record"), drawable(view("startStopRecord")));

    // The first insert the content resolver received is the one that registers the video.
    ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
    ContentValues values = insert.getContentValues();
    assertEquals("Gravado com Acme Studio", values.getAsString(MediaStore.Video.Media.TITLE));
    assertEquals("video/mp4", values.getAsString(MediaStore.Video.Media.MIME_TYPE));
    assertEquals(video.getAbsolutePath(), values.getAsString(MediaStore.Video.Media.DATA));

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The result carries a file Uri of the recorded video, not the media store Uri of the inserted
    // row.
    assertEquals(Uri.fromFile(video), shadowOf(activity).getResultIntent().getData());
  }
}
