/*
 * Lets a signed-in user change their phone number, kesatuan and fungsi, then sends the change to
 * the server through RestApiCall. onCreate builds the fixed choice lists and the blocking
 * permission dialog, and loads the stored user JSON into dataUser. The spinner listeners copy the
 * current choices into the kesatuan and fungsi fields, which the save button checks before it
 * calls updateProfil. onResume asks once for any missing permissions, and
 * onRequestPermissionsResult ends the process on a denial. A successful update writes the edited
 * dataUser back under the same preference key and closes the screen.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_profile.*

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Profile
import rest.datacom.response.SignResponse

class ProfileActivity : AppCompatActivity() {
    /**
     * Holds the wanted permissions that are not yet granted. It is computed in onCreate, which
     * always runs before onResume reads it with !!.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    /**
     * Set on the first permission result, so later resumes do not ask again. This includes the
     * resume that follows the system permission prompt.
     */
    private var isRequested: Boolean = false
    lateinit var alertDialog: AlertDialog.Builder
    /**
     * Created once from alertDialog, so isShowing can stop the same dialog from being shown twice.
     */
    lateinit var dialog: Dialog
    private var buttonReply: Button? = null
    /**
     * Opened in onCreate and used for both reading and writing the stored session and user data.
     */
    private var pref: SharedPreferences? = null
    /**
     * Fixed choices. Spinner position i matches list index i, which both the preselect loops and
     * the listeners depend on.
     */
    private val listKesatuan  = mutableListOf<String>()
    private val listFungsi  = mutableListOf<String>()

    private val permissions: ArrayList<String> = ArrayList()
    lateinit var dataUser: SignResponse
    /**
     * Empty until the spinner reports a selection. The save button refuses to submit while this or
     * fungsi is still empty.
     */
    var kesatuan: String = ""
    var fungsi: String = ""

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        listKesatuan.add("RESERSE")
        listKesatuan.add("SABHARA")
        listKesatuan.add("LANTAS")
        listKesatuan.add("INTELKAM")

        listFungsi.add("Polda")
        listFungsi.add("Polres")
        listFungsi.add("Polsek")
        listFungsi.add("Polri")

        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(android.Manifest.permission.READ_PHONE_STATE)
        permissions.add(android.Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // On devices older than M, hasPermission is always true, so this list comes back empty and
        // onResume requests nothing.
        permissionsToRequest = permissionsToRequest(permissions)

        // The dialog cannot be cancelled and has one button, which calls exitProcess(0). That ends
        // the whole process, not only this activity.
        alertDialog = AlertDialog.Builder(this)
                .setTitle("Permission Declined")
                .setCancelable(false)
                .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
                .setPositiveButton("Tutup") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    exitProcess(0)
                }
        dialog = alertDialog.create()
        pref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        // Read once here with defaults of empty string and 0. The save click reuses these captured
        // values.
        val token = pref!!.getString("api_token", "")
        val accessId = pref!!.getInt("access_id", 0)
        getCurrentTime()

        val mToolbar: Toolbar? = findViewById(R.id.toolbar)
        val mToolbarTitle = findViewById<TextView>(R.id.toolbarTitle)

        // The toolbar is optional in the layout, so the title and the Up button are set only when
        // it exists.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar)
            mToolbarTitle.text = "Ubah Profil"
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Expects the user JSON to be stored under "dataUser". The parsed object is later changed
        // and saved back by updateProfil.
        dataUser = Gson().fromJson(pref!!.getString("dataUser", ""), object : TypeToken<SignResponse>() {}.type)

        var etPhone: EditText = findViewById(R.id.etPhone)
        etPhone.setText(dataUser.PhoneNo)

        val kesatuanAdapter = ArrayAdapter(this, R.layout.support_simple, listKesatuan)
        kesatuanAdapter.setDropDownViewResource(R.layout.simple_dropdown)
        spinnerKesatuan.adapter = kesatuanAdapter
        spinnerKesatuan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long) {
                // Reads the selected item's text instead of mapping position to a list entry; both
                // give the same string.
                kesatuan = spinnerKesatuan.selectedItem.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // Selects the entry that equals the stored value. For example, "LANTAS" matches i = 2. If
        // nothing matches, the spinner keeps its default first entry.
        for (i in 0 until listKesatuan.size) {
            if (dataUser.kesatuan != null) {
                if (dataUser.kesatuan.equals(listKesatuan[i]))
                    spinnerKesatuan.setSelection(i)
            }
        }

        val fungsiAdapter = ArrayAdapter(this, R.layout.support_simple, listFungsi)
        fungsiAdapter.setDropDownViewResource(R.layout.simple_dropdown)
        spinnerFungsi.adapter = fungsiAdapter
        spinnerFungsi.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long) {
                fungsi= spinnerFungsi.selectedItem.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        for (i in 0 until listFungsi.size) {
            if (dataUser.fungsi != null) {
                if (dataUser.fungsi.equals(listFungsi[i]))
                    spinnerFungsi.setSelection(i)
            }
        }
        // Checks phone, kesatuan and fungsi in that order. Only the phone field gets focus when it
        // fails.
        btSave.setOnClickListener {
            val phone = etPhone.text.toString()
            if (phone.isEmpty()) {
                etPhone.requestFocus()
                Toast.makeText(this, "Data tidak boleh kosong", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (kesatuan.isEmpty()) {
                Toast.makeText(this, "Data tidak boleh kosong", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (fungsi.isEmpty()) {
                Toast.makeText(this, "Data tidak boleh kosong", Toast.LENGTH_LONG).show()
                return@setOnClickListener

            }
            // Name, email and jataban come unchanged from the stored record. Only phone, kesatuan
            // and fungsi come from the form.
            updateProfil(token, accessId, dataUser.fullname, phone, dataUser.email, dataUser.Jataban,kesatuan,fungsi)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // requestPermissions exists only from M on, so the SDK check guards the call. isRequested
        // stops it from repeating.
        if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest!!.size > 0) {
                requestPermissions(permissionsToRequest!!.toTypedArray(), 100)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Set before checking results, so an interrupted request also stops further automatic
        // requests.
        isRequested = true
        // Any denied entry shows the dialog; an interrupted request delivers no results
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // Skipped when the dialog is already up or the activity is closing, which avoids
            // showing it on a dying window.
            if (!dialog.isShowing && !isFinishing)
                dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun permissionsToRequest(wantedPermissions: ArrayList<String>): ArrayList<String> {

        val result: ArrayList<String> = ArrayList()

        wantedPermissions.forEach { perm ->
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }

        return result
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasPermission(permission: String): Boolean {
        // Below M, permissions are granted at install, so the function short-circuits to true
        // without calling checkSelfPermission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Formats the current moment as a 19-character timestamp in GMT+7, whatever the device's time
     * zone is.
     */
    private fun getCurrentTime(): String {
        val now = Date()
        val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
        val sdf = SimpleDateFormat(DATE_FORMAT)
        sdf.timeZone = TimeZone.getTimeZone("GMT+7")

        return sdf.format(now)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when {
            // The home item goes back like the Back key. The call still falls through to the
            // superclass handler.
            item.itemId == android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun showDialogExpired() {
        // "Ya" stops GPSService and restarts LoginActivity in a fresh task. "Tidak" only closes
        // the dialog and leaves this screen open.
        AlertDialog.Builder(this)
                .setTitle("Expired Session")
                .setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya") { dialog1: DialogInterface, i: Int ->
                    dialog1.dismiss()
                    var intent = Intent(this, LoginActivity::class.java)
                    val gpsService = Intent(this, GPSService::class.java)
                    stopService(gpsService)
                    pref!!.edit().putBoolean("login_status", false).commit()
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // finishAffinity closes every activity of this task. The new task flags let
                    // LoginActivity start cleanly after that.
                    ActivityCompat.finishAffinity(this)
                    startActivity(intent)
                    finish()
                }.setNegativeButton("Tidak") { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }.show()
    }

    /**
     * Changes dataUser in memory before the request. On error or an unhandled status, the object
     * keeps the new values even though preferences are not updated.
     */
    private fun updateProfil(token: String, accessId: Int, name: String, phone: String, email: String, jabatan: String,kesatuan: String,fungsi: String) {
        dataUser.PhoneNo = phone
        dataUser.fungsi = fungsi
        dataUser.kesatuan = kesatuan
        // The third argument is sent as an empty string. The string templates just pass the
        // existing strings through.
        RestApiCall(RestApi.JATANRAS.create(Profile::class.java).updateProfil(token
                , accessId
                , ""
                , "$name"
                , "$phone"
                , "$email"
                , "$jabatan"
                , "$kesatuan"
                , "$fungsi"))
                .start(object : RestApiCall.OnSuccessListener<SignResponse> {
                    override fun onSuccess(response: SignResponse) {
                        // Status 9 opens the expired-session dialog and nothing is saved. Status 1
                        // saves and closes. Any other status gives no visible feedback.
                        if (response.status.success == 9) {
                            this@ProfileActivity.showDialogExpired()
                            return
                        }

                        if (response.status.success == 1) {
                            val editor = pref!!.edit()
                            editor.putString("dataUser", Gson().toJson(dataUser))
                            // commit writes synchronously, so the updated JSON is stored before
                            // finish returns to the previous screen.
                            editor.commit()
                            Toast.makeText(this@ProfileActivity, "Update Profile sukses", Toast.LENGTH_LONG).show()
                            finish()

                        }

                    }
                }, object : RestApiCall.OnErrorListener {
                    override fun onError(throwable: Throwable, errorMessage: String) {
                        // Shows the error text that RestApiCall hands over. The screen stays open
                        // so the user can retry.
                        Toast.makeText(this@ProfileActivity, errorMessage, Toast.LENGTH_LONG).show()

                    }
                })

    }

}
