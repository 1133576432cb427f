// Stand-in for Firebase Instance ID (firebase-iid, not served): an id made once per process, and
// no messaging token, since no messaging service issues one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mId = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getId() {
        return mId;
    }

    /** Null, as the real one answers before a token has been issued. */
    public String getToken() {
        return null;
    }
}
