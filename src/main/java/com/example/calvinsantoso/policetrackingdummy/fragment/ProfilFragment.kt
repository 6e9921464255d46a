/*
 * Every server call here sends the stored api_token, read from the preferences opened in
 * onCreateView. onResume loads the profile into the layout's TextViews, and the logout button
 * calls signout. Both paths end in endSession: a profile answer of 9 gets there through the
 * confirmation dialog, and any sign-out answer gets there directly. endSession clears the session
 * keys, stops GPSService and restarts the app at LoginActivity. A failed call only shows a toast
 * and leaves the stored session in place.
 */
package com.example.calvinsantoso.policetrackingdummy.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.example.calvinsantoso.policetrackingdummy.LoginActivity
import com.example.calvinsantoso.policetrackingdummy.ProfileActivity
import com.example.calvinsantoso.policetrackingdummy.R
import com.google.gson.Gson

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Profile
import rest.datacom.group.SignOut
import rest.datacom.response.SignResponse

/**
 * The officer's profile tab: loads the profile from the server on every resume, opens
 * ProfileActivity to edit it, and logs out.
 */
class ProfilFragment : Fragment() {

    /**
     * Set in onCreateView, which runs before onResume. It stays null if the fragment had no
     * context then, and every use dereferences it with !!.
     */
    private var pref: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_profil, container, false)
        pref = context?.getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)

        rootView.findViewById<Button>(R.id.btEditProfile).setOnClickListener {
            startActivity(Intent(context, ProfileActivity::class.java))
        }
        rootView.findViewById<Button>(R.id.btLogout).setOnClickListener {
            // A missing token is sent as an empty string, and the server's answer decides what
            // follows.
            signout(pref!!.getString("api_token", ""))
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from ProfileActivity reloads the edited values.
        userProfile(pref!!.getString("api_token", ""))
    }

    private fun userProfile(token: String) {
        // When the fragment has no context, the call is skipped without any message.
        context?.let {
            RestApiCall(RestApi.JATANRAS.create(Profile::class.java).userProfile(token))
                .withProgressDialog(it, "Memuat Profil", "Mohon Menunggu..")
                .start({ response ->
                    if (response.status.success == 9) {
                        showDialogExpired()
                    } else if (response.profile.isNotEmpty()) {
                        val profile = response.profile[0]
                        // kesatuan and fungsi are not part of the profile answer; they come from
                        // the stored login data, which ProfileActivity keeps up to date.
                        val dataUser = Gson().fromJson(pref!!.getString("dataUser", ""), SignResponse::class.java)
                        // The answer arrives asynchronously, so this relies on the fragment's view
                        // still existing at that moment.
                        val root = view!!
                        root.findViewById<TextView>(R.id.tvFullName).text = profile.FullName
                        root.findViewById<TextView>(R.id.tvUserAccess).text = profile.UserAccess
                        root.findViewById<TextView>(R.id.tvPhone).text = profile.PhoneNo
                        root.findViewById<TextView>(R.id.tvEmail).text = profile.Email
                        root.findViewById<TextView>(R.id.tvJabatan).text = profile.Jataban
                        root.findViewById<TextView>(R.id.tvKesatuan).text = dataUser.kesatuan
                        root.findViewById<TextView>(R.id.tvFungsi).text = dataUser.fungsi
                    }
                }, { _: Throwable, message: String ->
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                })
        }
    }

    /**
     * Any answer from the server ends the session locally, whatever its status. Only a failed call
     * keeps the officer signed in, and it shows a toast.
     */
    private fun signout(token: String) {
        context?.let {
            RestApiCall(RestApi.JATANRAS.create(SignOut::class.java).signout(token))
                .withProgressDialog(it, "Logout", "Mohon Menunggu..")
                .start({ _ ->
                    // An answer of 9 means the server had ended the session already.
                    endSession()
                }, { _: Throwable, message: String ->
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                })
        }
    }

    /**
     * It cannot be cancelled, so only the buttons close it. Tidak keeps the stored session, and
     * the next resume's profile call can raise the dialog again.
     */
    fun showDialogExpired() {
        AlertDialog.Builder(context!!)
            .setTitle("Expired Session")
            .setCancelable(false)
            .setMessage("Session telah habis, harap lakukan login ulang")
            .setPositiveButton("Ya") { dialog, _ ->
                dialog.dismiss()
                endSession()
            }
            .setNegativeButton("Tidak") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Forgets the stored session, stops the location service and opens LoginActivity as the only
     * screen.
     */
    private fun endSession() {
        // Only the session keys are cleared. fcmToken survives, so the next login sends it again.
        pref!!.edit()
            .remove("api_token")
            .remove("access_id")
            .remove("dataUser")
            .remove("userName")
            .putBoolean("login_status", false)
            .commit()
        val intent = Intent(context, LoginActivity::class.java)
        // Stopping the service ends tracking with the old token. Scheduler's job also restarts it
        // only while login_status is true.
        activity?.stopService(Intent(context, GPSService::class.java))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // CLEAR_TASK together with NEW_TASK empties the task, so LoginActivity becomes its only
        // screen; ExpiredSessionTest checks both flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The activities in this task are finished as well, so Back cannot reach a screen of the
        // ended session.
        activity?.let { ActivityCompat.finishAffinity(it) }
        // This is started from the fragment, so it needs the fragment still attached to its
        // activity.
        startActivity(intent)
        activity?.finish()
    }
}
