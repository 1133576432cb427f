/*
 * Turns wired headset plug broadcasts into HeadSetEvent objects posted on the default EventBus,
 * with connectState set to 0 for unplugged and 1 for plugged. Bluetooth headset connection changes
 * are received but produce no event.
 */
package call.recorder.phone.recording.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.eventbus.HeadSetEvent;

import org.greenrobot.eventbus.EventBus;

public class HeadSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logger.e("HeadSetReceiver    action = " + action);
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // Bluetooth headset state changes are ignored here.
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // Only intents that carry a "state" extra are handled, so the 0 default on the reads
            // below never stands in for a missing value. A state other than 0 or 1 posts nothing.
            if (intent.hasExtra("state")) {
                HeadSetEvent headSetEvent = new HeadSetEvent();
                if (intent.getIntExtra("state", 0) == 0) {
                    // head phone disconnect.
                    headSetEvent.connectState = 0;
                    EventBus.getDefault().post(headSetEvent);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // head phone connected.
                    headSetEvent.connectState = 1;
                    EventBus.getDefault().post(headSetEvent);
                }
            }
        }

    }

}
