/*
 * Shows a PDF attachment that arrives as a JSON intent extra by downloading it through
 * RemotePDFViewPager and replacing the layout with the pager once the file is on the device.
 * onCreate collects the runtime permissions not yet granted, builds a non-cancelable denial
 * dialog, parses the Attach and starts the download with this activity as the listener. onResume
 * requests the missing permissions once, and the result callback shows the dialog, whose button
 * ends the process. The download callbacks create the adapter that onDestroy later closes.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.system.exitProcess
import rest.datacom.body.Attach
import rest.datacom.response.SignResponse

class PdfReaderActivity : AppCompatActivity(), DownloadFile.Listener {
    private val permissions = ArrayList<String>()
    /**
     * Holds only the permissions not yet granted; it is set in onCreate before onResume reads it.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    lateinit var alertDialog: AlertDialog.Builder
    lateinit var dialog: Dialog
    lateinit var dataUser: SignResponse
    /**
     * Set by the first permission result so that onResume does not ask again each time the
     * activity resumes after the system dialog closes.
     */
    private var isRequested =false
    private var pref: SharedPreferences? = null

    lateinit var adapter: PDFPagerAdapter
    lateinit var attach : Attach
    lateinit var remotePDFViewPager: RemotePDFViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_reader)
        permissions.add(ACCESS_FINE_LOCATION)
        permissions.add(ACCESS_COARSE_LOCATION)
        permissions.add(READ_PHONE_STATE)
        permissions.add(CAMERA)
        permissions.add(READ_EXTERNAL_STORAGE)
        permissions.add(WRITE_EXTERNAL_STORAGE)
        // Below API level 23 every permission counts as granted, so this list comes back empty and
        // no request is made.
        permissionsToRequest = permissionsToRequest(permissions)
        alertDialog = AlertDialog.Builder(this).setTitle("Permission Declined").setCancelable(false).setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
                .setPositiveButton("Tutup") { dialog, _ ->
                    dialog.dismiss()
                    exitProcess(0)
                }
        // Built once here so the result callback can check isShowing and never stack a second
        // copy.
        dialog = alertDialog.create()
        pref =  getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)

        // The extra must hold Attach JSON: nm becomes the toolbar title and attachment is passed
        // to the pager.
        attach = Gson().fromJson(intent.getStringExtra("attach") , Attach::class.java )
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            val title = findViewById<TextView>(R.id.toolbarTitle)
            title.text = attach.nm
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Creating the pager starts the download, and this activity receives the onSuccess,
        // onFailure and onProgressUpdate callbacks.
        remotePDFViewPager = RemotePDFViewPager(this, attach.attachment, this)
    }

    override fun onResume() {
        super.onResume()
        if (!isRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsToRequest!!.size > 0) {
                requestPermissions(permissionsToRequest!!.toTypedArray(), 100)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        isRequested = true
        // Any denied entry shows the dialog; an interrupted request delivers no results.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            if (!dialog.isShowing && !isFinishing) {
                dialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter only exists once the PDF download has succeeded
        if(::adapter.isInitialized && adapter.count > 0){
            adapter.close()
        }
    }

    private fun permissionsToRequest(wantedPermissions: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (perm in wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }
        return result
    }

    private fun hasPermission(permission: String): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun getCurrentTime(): String? {
        val now: Date = Date()
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df.timeZone = TimeZone.getTimeZone("GMT+7")
        return df.format(now)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccess(url: String, destinationPath: String) {
        Log.e("errorMessage", url)
        val urlParts = url.split("/")
        // The adapter opens the file by the last URL segment. For example, a URL ending in
        // /docs/report.pdf gives "report.pdf".
        adapter = PDFPagerAdapter(this, "" + urlParts[urlParts.size-1])
        remotePDFViewPager.adapter =  adapter
        // Replaces the whole layout, toolbar included, with the pager that shows the downloaded
        // pages.
        setContentView(remotePDFViewPager)
    }

    override fun onFailure(e: Exception) {
        // A failed download is logged and told in a toast; the original layout stays on screen and
        // no adapter exists for onDestroy to close.
        Log.e("errorMessage",e.message + " 1")
        Toast.makeText(this, "Gagal mengunduh lampiran", Toast.LENGTH_LONG).show()
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
        Log.e("errorMessage","herehere")
    }
}
