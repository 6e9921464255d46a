/*
 * The launcher. A stored session opens MainActivity at once; otherwise the officer signs in with
 * user and password, together with the push token and the device id, and a successful answer is
 * stored in the jatanras preferences before MainActivity opens.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.SignIn

/**
 * A stored login_status of true skips the form entirely; only the success branch of login sets it,
 * and ProfilFragment resets it to false when the session ends.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Opened first thing in onCreate; login and its answer callback read it with !!, so both
     * depend on onCreate having run.
     */
    private var pref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        // The early return matters: setContentView is never called on this path, so the view
        // lookups below would find nothing.
        if (pref!!.getBoolean("login_status", false)) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        val etUsername = findViewById<EditText>(R.id.etUsername)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        findViewById<Button>(R.id.btLogin).setOnClickListener {
            val user = etUsername.text.toString()
            val password = etPassword.text.toString()
            // Empty fields never reach the server, but input made only of spaces is not empty and
            // is sent as typed.
            if (user.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Username dan password tidak boleh kosong", Toast.LENGTH_LONG).show()
            } else {
                login(user, password)
            }
        }
    }

    private fun login(user: String, password: String) {
        // The token saved by the token services wins. Without one, Firebase is asked directly, and
        // with neither, an empty string is sent rather than null.
        val fcm = pref!!.getString("fcmToken", null) ?: FirebaseInstanceId.getInstance().getToken() ?: ""
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        RestApiCall(RestApi.JATANRAS.create(SignIn::class.java).login(user, password, fcm, deviceId))
            .withProgressDialog(this, "Login", "Mohon Menunggu..")
            .start({ response ->
                if (response.status.success == 1) {
                    // Written with commit, so the session is on disk before openMain runs. The
                    // whole answer is kept as JSON under dataUser, where ProfilFragment reads
                    // kesatuan and fungsi.
                    pref!!.edit()
                        .putString("api_token", response.token)
                        .putInt("access_id", response.accessid)
                        .putString("dataUser", Gson().toJson(response))
                        .putBoolean("login_status", true)
                        .putString("userName", user)
                        .commit()
                    openMain()
                } else {
                    // Any success code other than 1 lands here and shows the server's own message.
                    Toast.makeText(this, response.status.message, Toast.LENGTH_LONG).show()
                }
            }, { _: Throwable, message: String ->
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so Back from MainActivity leaves the app instead of
        // returning here.
        finish()
    }
}
