/*
 * Lets a subclass start an activity with a one-shot callback: the listener is stored, and
 * onActivityResult passes it the next result and then clears it.
 */
package call.recorder.phone.recording.acr;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public abstract class GoogleLoginActivity extends AppCompatActivity {
  /**
   * Only one listener is held, so a second request started before a result arrives replaces the
   * first.
   */
  ActivityResultListener resultListener;

  public interface ActivityResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
  }

  public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
    resultListener = listener;
    super.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultListener != null) {
      resultListener.onResult(requestCode, resultCode, data);
      resultListener = null;
    }
  }
}
