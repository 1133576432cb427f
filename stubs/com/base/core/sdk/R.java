// Stand-in for the resource class of com.base.core.sdk (not served): its remote config defaults
// resource is res/xml/remote_firebase_config.xml of the app.
package com.base.core.sdk;

public final class R {
    public static final class xml {
        public static final int remote_firebase_config = call.recorder.phone.recording.R.xml.remote_firebase_config;
    }
}
