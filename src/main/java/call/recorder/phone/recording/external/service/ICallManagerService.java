package call.recorder.phone.recording.external.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of CallManagerService, written by hand in place of the AIDL file. The service
 * runs in the app's own process, so the binder is always local and no proxy is needed.
 */
public interface ICallManagerService extends IInterface {

    boolean makeOutGoingCall(String from, String to) throws RemoteException;

    boolean hangupCall() throws RemoteException;

    boolean rejectCall() throws RemoteException;

    boolean answerCall() throws RemoteException;

    boolean setMute(boolean isMute) throws RemoteException;

    boolean setOnHold(boolean isOnHold) throws RemoteException;

    boolean setOnLoudSpeaker(boolean isOn) throws RemoteException;

    boolean dialDtmf(String digits) throws RemoteException;

    int getStatus() throws RemoteException;

    abstract class Stub extends Binder implements ICallManagerService {
        private static final String DESCRIPTOR =
                "call.recorder.phone.recording.external.service.ICallManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own binder; null for a null or foreign binder.
         */
        public static ICallManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICallManagerService ? (ICallManagerService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
