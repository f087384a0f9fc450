/*
 * Logs whether a Firebase instance ID token was received each time the token is refreshed. Only
 * the token's presence, never its value, is written.
 */
package com.synoto.movetosd;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    @Override
    public void onTokenRefresh(){
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + (refreshToken != null ? "received" : "null"));
    }
    private void sendRegistrationToServer(String token) {}
}
