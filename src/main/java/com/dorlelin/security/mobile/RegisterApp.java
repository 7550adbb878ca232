package com.dorlelin.security.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this phone with GCM off the main thread and stores the registration id and the app
 * version where loginActivity.getRegistrationId reads them; backgroundService hands the id to the panel.
 */
public class RegisterApp extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DorlelinServer";
    private static final String SENDER_ID = "dorlelin-security";
    private final Context context;
    private final GoogleCloudMessaging gcm;
    private final int appVersion;

    public RegisterApp(Context context, GoogleCloudMessaging gcm, int appVersion) {
        this.context = context;
        this.gcm = gcm;
        this.appVersion = appVersion;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // gcm.register blocks on the network, which is why it runs in doInBackground and not
            // on the main thread.
            String regid = gcm.register(SENDER_ID);
            // The preferences file is named after loginActivity's simple name, so renaming that
            // class moves the file. commit writes before this returns, so the stored id is in
            // place once the task finishes.
            context.getSharedPreferences(loginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                    .putString(loginActivity.PROPERTY_REG_ID, regid)
                    .putInt(loginActivity.PROPERTY_APP_VERSION, appVersion)
                    .commit();
            return regid;
        } catch (IOException e) {
            Log.e(TAG, "GCM registration failed", e);
            // A null result means nothing was stored; any id saved by an earlier run stays as it
            // was.
            return null;
        }
    }
}
