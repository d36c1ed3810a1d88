// Stand-in for the camera library's error: carries the reason that CameraVideo logs.
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {
  public static final int REASON_VIDEO_FAILED = 1;
  private final int reason;

  public CameraException(Throwable cause, int reason) {
    super(cause);
    this.reason = reason;
  }

  public int getReason() {
    return reason;
  }
}
