// Stand-in for com.google.firebase.iid.FirebaseInstanceId (its token comes from Google's servers):
// the token is made once per install and kept in the app's shared preferences; the task succeeds at
// once.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.galsavik.jiomotiv.fcm.AppForegroundTracker;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Firebase takes the application context from its init provider; here the app's Application
        // that AppForegroundTracker keeps (the callers hand no context).
        SharedPreferences prefs = AppForegroundTracker.getApplication()
                .getSharedPreferences("com.google.firebase.iid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        final String result = token;
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        }, null);
    }
}
