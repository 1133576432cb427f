package call.recorder.phone.recording.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Passes phone-state broadcasts (registered at run time by CallRecordService) to its listener.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private LocalPhoneStateListener mListener;

    public interface LocalPhoneStateListener {
        void onCallStateChanged(String state, String incomingNumber);
    }

    public void setLocalPhoneStateListener(LocalPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && intent != null
                && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            mListener.onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
    }
}
