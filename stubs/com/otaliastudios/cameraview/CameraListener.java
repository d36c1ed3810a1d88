// Stand-in for the camera library's listener: the events that CameraVideo overrides.
package com.otaliastudios.cameraview;

import androidx.annotation.NonNull;

public class CameraListener {
  public void onCameraError(@NonNull CameraException exception) {}

  public void onVideoRecordingStart() {}

  public void onVideoRecordingEnd() {}
}
