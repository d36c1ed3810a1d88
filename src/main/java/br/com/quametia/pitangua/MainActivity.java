/*
 * Starts the Cordova web app, sending its task to the background when the launch extras ask for
 * it. A test-loop launch instead loads the start page at an sso route and closes the activity
 * after a delay. The back key only asks the page to leave fullscreen video.
 */
package br.com.quametia.pitangua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
        moveTaskToBack(true);
    }

    Intent intent = getIntent();

    if("com.google.intent.action.TEST_LOOP".equals(intent.getAction())){
      intent.getIntExtra("scenario", 0);
      loadUrl(this.launchUrl + "#/sso?token=<TEST_LOOP_TOKEN>");
      // 50000 ms is 50 seconds, after which the test run ends on its own.
      new Handler().postDelayed(() -> finish(), 50000);
    } else {
      // Modify loadUrl command to load your desired page
      loadUrl(launchUrl);
    }
  }

  // Leaves fullscreen video instead of closing the app.
  @Override
  public void onBackPressed() {
    appView.loadUrl("javascript:" + "if (document.webkitExitFullscreen) {" +
      "document.webkitExitFullscreen();" +
      "}");
  }
}
