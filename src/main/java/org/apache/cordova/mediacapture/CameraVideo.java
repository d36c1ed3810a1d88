/*
 * Records one video with the CameraView library and hands it back as the activity result. A tap on
 * the record button asks the library for a take into a timestamped .mp4 file in the app's external
 * files dir. The library's start callback then sets the recording flag, swaps the icon and starts
 * a one-second timer. A second tap stops the take, registers the file with MediaStore and resets
 * the UI. The end callback sets RESULT_OK with the file Uri and finishes.
 */
package org.apache.cordova.mediacapture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class CameraVideo extends Activity {
  private boolean mIsRecordingVideo;
  private CameraView cameraView;
  private File videoFile;
  /**
   * Set in onCreate before any lookup, because every layout, view id and drawable is found by name
   * through getIdentifier in this package.
   */
  private static String package_name = "";

  private ImageView camFlipButton, startStopRecord;
  private TextView textViewTimer;
  private long recordTimer = 0;
  private Handler timerHandler = new Handler();
  /**
   * Ticks once per second while recording: it adds 1000 ms, shows the clock and reposts itself. It
   * runs until removeCallbacks is called on stop or destroy.
   */
  Runnable recordVideoTimerRunnable = new Runnable() {
    @Override
    public void run() {
      recordTimer += 1000;
      textViewTimer.setText(formatClock(recordTimer));
      timerHandler.postDelayed(this, 1000);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    package_name = getApplication().getPackageName();
    setContentView(getApplication().getResources().getIdentifier("camera_video", "layout", package_name));

    mIsRecordingVideo = false;

    cameraView = findViewById(getApplication().getResources().getIdentifier("camera", "id", package_name));
    textViewTimer = findViewById(getApplication().getResources().getIdentifier("textViewTimer", "id", package_name));
    camFlipButton = findViewById(getApplication().getResources().getIdentifier("btnFlipCam", "id", package_name));
    startStopRecord = findViewById(getApplication().getResources().getIdentifier("startStopRecord", "id", package_name));

    cameraView.addCameraListener(new Listener());

    camFlipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cameraView.toggleFacing();
      }
    });

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      };

      if (!hasPermissions(this, PERMISSIONS)) {
        // Asks for storage write access, with request code 112, only when it is not yet granted.
        // Setup goes on without waiting for the answer.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 112);
      }
    }

    startStopRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Recording state is set only in onVideoRecordingStart; a tap while a take is pending
        // starts no other.
        if (mIsRecordingVideo) {
          cameraView.stopVideo();
          // The timer is stopped before the clock is reset, so a pending tick cannot overwrite the
          // "00:00" set below.
          timerHandler.removeCallbacks(recordVideoTimerRunnable);
          mIsRecordingVideo = false;
          camFlipButton.setVisibility(View.VISIBLE);
          addVideo(videoFile);
          startStopRecord.setImageResource(getApplication().getResources().getIdentifier("bt_record", "drawable", package_name));
          textViewTimer.setText("00:00");
          recordTimer = 0;
          cameraView.close();
        } else if (!cameraView.isTakingVideo()) {
          // The current time in milliseconds gives each take its own file name.
          videoFile = new File(getApplicationContext().getExternalFilesDir(null), "acme-video-" + new Date().getTime() + ".mp4");
          cameraView.takeVideo(videoFile);
        }
      }
    });
  }

  public void startRecordVideoTimer(){
    timerHandler.postDelayed(recordVideoTimerRunnable, 1000);
  }

  /**
   * Turns milliseconds into mm:ss, or hh:mm:ss once the recordTimer field (not the argument)
   * passes one hour, and pads each part to two digits with the ##00 pattern. For example, 3725000
   * ms is 3725 s, which gives 5 seconds, then 62 minutes, which become 2 minutes and 1 hour, so
   * "01:02:05". 65000 ms gives "01:05".
   */
  private String formatClock(long elapsedTime) {
    elapsedTime /= 1000;
    long seconds = elapsedTime % 60;
    elapsedTime /= 60;
    long minutes = elapsedTime % 60;
    elapsedTime /= 60;
    long hours = elapsedTime % 60;

    DecimalFormat timerFormat = new DecimalFormat("##00");

    if(recordTimer > 60 * 60 * 1000){
      return timerFormat.format(hours) + ":" + timerFormat.format(minutes) + ":" + timerFormat.format(seconds);
    } else {
      return timerFormat.format(minutes) + ":" + timerFormat.format(seconds);
    }
  }

  /**
   * Returns false at the first permission not granted. Below API 23, or with a null context or
   * array, nothing is checked and true is returned.
   */
  private static boolean hasPermissions(Context context, String... permissions) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
      for (String permission : permissions) {
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Adds a MediaStore row that points at the file's absolute path, with a fixed title and the mp4
   * MIME type.
   */
  private Uri addVideo(File videoFile) {
    ContentValues values = new ContentValues(3);
    values.put(MediaStore.Video.Media.TITLE, "Gravado com Acme Studio");
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The camera is opened on each resume and closed on each pause, so it is held only while the
    // activity is in front.
    cameraView.open();
  }

  @Override
  protected void onPause() {
    super.onPause();
    cameraView.close();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the ticking runnable before the views go away, then releases the camera.
    timerHandler.removeCallbacks(recordVideoTimerRunnable);
    cameraView.destroy();
  }

  // Camera events from the CameraView library
  private class Listener extends CameraListener {

    @Override
    public void onCameraError(@NonNull CameraException exception) {
      super.onCameraError(exception);
      Log.e("Record:", "Got CameraException #" + exception.getReason());
    }

    @Override
    public void onVideoRecordingStart() {
      super.onVideoRecordingStart();

      Log.i("Record:", "onVideoRecordingStart!");
      mIsRecordingVideo = true;

      camFlipButton.setVisibility(View.INVISIBLE);
      startStopRecord.setImageResource(getApplication().getResources().getIdentifier("bt_record_pause", "drawable", package_name));
      startRecordVideoTimer();
    }

    @Override
    public void onVideoRecordingEnd() {
      // Runs after the take ends and returns the recorded file's Uri to the caller.
      Intent returnIntent = new Intent();
      returnIntent.setData(Uri.fromFile(videoFile));
      setResult(Activity.RESULT_OK, returnIntent);
      finish();
    }
  }

}
