package com.example.calvinsantoso.policetrackingdummy.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.calvinsantoso.policetrackingdummy.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores a refreshed push token as fcmToken, the key LoginActivity sends to the server.
 */
public class JatanrasFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE);
        prefs.edit().putString("fcmToken", FirebaseInstanceId.getInstance().getToken()).commit();
    }
}
