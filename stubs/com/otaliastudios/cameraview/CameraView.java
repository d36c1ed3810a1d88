// Stand-in for the camera library's view: a camera is a device, so this one only keeps its facing,
// writes the video file, keeps whether one is being taken and reports the recording events on the
// main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CameraView extends FrameLayout {
  private final List<CameraListener> listeners = new ArrayList<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private String facing = "BACK";
  private boolean takingVideo;

  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addCameraListener(CameraListener listener) {
    listeners.add(listener);
  }

  public void toggleFacing() {
    facing = facing.equals("BACK") ? "FRONT" : "BACK";
  }

  /**
   * A String here; the library returns a Facing enum.
   */
  public String getFacing() {
    return facing;
  }

  /**
   * Empty here; the library's open starts the camera.
   */
  public void open() {}

  public void close() {}

  public void destroy() {
    listeners.clear();
  }

  public boolean isTakingVideo() {
    return takingVideo;
  }

  public void takeVideo(File file) {
    try {
      new FileOutputStream(file).close();
      takingVideo = true;
      report(CameraListener::onVideoRecordingStart);
    } catch (IOException e) {
      report(listener -> listener.onCameraError(new CameraException(e, CameraException.REASON_VIDEO_FAILED)));
    }
  }

  public void stopVideo() {
    takingVideo = false;
    report(CameraListener::onVideoRecordingEnd);
  }

  private void report(Consumer<CameraListener> event) {
    mainHandler.post(() -> {
      for (CameraListener listener : listeners) {
        event.accept(listener);
      }
    });
  }
}
