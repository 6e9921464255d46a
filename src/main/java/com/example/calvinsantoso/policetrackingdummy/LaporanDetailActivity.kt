/*
 * Shows one report passed in through the starting intent, fills its text fields and photo, and
 * lets the user post a comment on it through the REST layer. onCreate reads the report and the
 * saved API token, then wires the send button to sendComment and the photo to a full-screen
 * viewer. onResume then asks for any runtime permissions still missing, and a denial reported to
 * onRequestPermissionsResult shows a dialog that ends the process. Server replies whose status
 * success field is 9 go to showDialogExpired, which sends the user back to login.
 * ReportListAdapter draws DetailComment rows and marks the current user's own comments.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.body.DetailComment
import rest.datacom.body.DetailNews
import rest.datacom.group.Comment
import rest.datacom.response.CommentResponse

class LaporanDetailActivity : AppCompatActivity() {
    /**
     * Set on the first permission result so that onResume, which runs again once the system
     * permission prompt closes, does not ask a second time.
     */
    private var isRequested: Boolean = false
    /**
     * The full set of permissions the screen wants; it is filtered once in onCreate into
     * permissionsToRequest.
     */
    private val permissions = ArrayList<String>()
    /**
     * Built once in onCreate; its button dismisses the dialog and exits the whole process, so
     * nothing after a denial keeps running.
     */
    lateinit var alertDialog: AlertDialog.Builder
    lateinit var dialog: Dialog
    /**
     * Holds only the permissions not granted when onCreate ran. It is not rebuilt later, so a
     * permission granted elsewhere afterwards is still asked for.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    private var pref: SharedPreferences? = null
    private var buttonComment: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan_detail)

        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Must run after the list above is filled, because onResume reads the filtered result.
        permissionsToRequest = permissionsToRequest(permissions)
        alertDialog = AlertDialog.Builder(this)
                .setTitle("Permission Declined").setCancelable(false)
                .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
                .setPositiveButton("Tutup", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        System.exit(0)
                    }
                })
        dialog = alertDialog.create()
        // The same preferences file is expected to hold the "api_token" saved at login; it is sent
        // with every comment request.
        pref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        val reportId = intent.getIntExtra("reportId", 0)
        // The cast throws if the starting intent carries no DetailNews under this key, so every
        // caller must put one there.
        val detailNews : DetailNews = intent.getSerializableExtra("detailNews") as DetailNews
        val token = pref!!.getString("api_token", "")
        val accessId = pref!!.getInt("access_id", 0)

        // The toolbar is optional in the layout; without it no action bar is set and the home
        // arrow is not shown.
        if (findViewById<View>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            findViewById<TextView>(R.id.toolbarTitle).text = ""
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<TextView>(R.id.tvPelapor).text = detailNews.pelapor
        findViewById<TextView>(R.id.tvKasus).text = detailNews.kasus
        findViewById<TextView>(R.id.tvDateTime).text = reparsingDate(detailNews.waktu, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm dd-MM-yyyy")
        findViewById<TextView>(R.id.tvKronologis).text = detailNews.kronologis
        findViewById<TextView>(R.id.tvTempat).text = detailNews.tempat
        findViewById<TextView>(R.id.tvKorban).text = detailNews.korban
        findViewById<TextView>(R.id.tvSaksi).text = detailNews.saksi
        // The photo path from the report is appended to the server root. The same URL feeds the
        // Picasso thumbnail and the full-screen dialog.
        val imageUrl = RestApi.BASE_URL + detailNews.foto1
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.no_photo_available)
                .error(R.drawable.no_photo_available).into(findViewById<ImageView>(R.id.imageview_foto))

        findViewById<Button>(R.id.button_commentbox_send).setOnClickListener {
            // The timestamp is taken at the moment of the click, not when the screen opened.
            val timeStamp = getCurrentTime()
            sendComment(token, reportId,timeStamp)
        }

        findViewById<ImageView>(R.id.imageview_foto).setOnClickListener {
            detail(imageUrl)
        }

        commentList(token, reportId, accessId)
    }

    /**
     * Parses dateTime with format1 and writes it out with format2. The quoted 'Z' is matched as a
     * literal letter, so the input is read as UTC and written in the device's time zone.
     */
    fun reparsingDate(dateTime: String, format1: String, format2: String): String {
        try {
            val df = SimpleDateFormat(format1)
            df.timeZone = TimeZone.getTimeZone("UTC")
            val dfParam = SimpleDateFormat(format2)
            var date: Date? = null
            try {
                // A ParseException here is only logged and leaves date null, so the date!! below
                // throws and the outer catch returns "".
                date = df.parse(dateTime)
            } catch (e: ParseException) {
                e.printStackTrace()
                Log.e("errorParse", e.message+ " 1")
            }

            return dfParam.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * The toolbar's home arrow behaves like the back button. The call to super still runs for
     * every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }



    override fun onResume() {
        super.onResume()
        // The request goes out only on API 23 and above and only if something is missing, because
        // older versions grant permissions at install time.
        if (!isRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionsToRequest!!.size > 0) {
                    // The reply comes back to onRequestPermissionsResult. The request code 100 is
                    // not checked there.
                    requestPermissions(permissionsToRequest!!.toTypedArray(), 100)
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touch or back. "Ya" logs out, while "Tidak" only closes it
     * and leaves the user on this screen.
     */
    fun showDialogExpired() {
        AlertDialog.Builder(this)
                .setTitle("Expired Session").setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        val intent = Intent(this@LaporanDetailActivity, LoginActivity::class.java)
                        // Stops the location service before leaving, so it does not keep running
                        // after the session has ended.
                        this@LaporanDetailActivity.stopService(Intent(this@LaporanDetailActivity, GPSService::class.java))
                        pref!!.edit().putBoolean("login_status", false).commit()
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Finishes every activity in this task before opening login. Together with
                        // the clear flags, this means back cannot return to screens from the
                        // expired session.
                        ActivityCompat.finishAffinity(this@LaporanDetailActivity)
                        this@LaporanDetailActivity.startActivity(intent)
                        this@LaporanDetailActivity.finish()
                    }
                }).setNegativeButton("Tidak", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        isRequested = true
        // Any denied entry shows the exit dialog unless it is already showing or the activity is
        // finishing; an interrupted request delivers no results and shows nothing.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            if (!dialog.isShowing && !this@LaporanDetailActivity.isFinishing) {
                dialog.show()
            }
        }
    }

    /**
     * Keeps the input order and drops granted permissions. For example, if only CAMERA is missing,
     * the result is a list holding just CAMERA.
     */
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
        // Below API 23 every permission counts as granted, so the filtered list is empty and
        // onResume requests nothing.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Loads the comments for a report behind a progress dialog. accessId is passed to the adapter
     * so that rows written by that user read "Me".
     */
    private fun commentList(token: String, reportId: Int, accessId: Int) {
        RestApiCall(RestApi.JATANRAS.create(Comment::class.java).listComment(token, reportId))
                .withProgressDialog(this@LaporanDetailActivity, "Memuat Laporan", "Mohon Menunggu..")
                .start(object : RestApiCall.OnSuccessListener<CommentResponse> {
                    override fun onSuccess(response: CommentResponse) {
                        if (response.status.success == 9) {
                            showDialogExpired()
                            return
                        }
                        // The adapter is attached with an empty list that is filled in place and
                        // then refreshed, so both share the same list object.
                        val comments = ArrayList<DetailComment>()
                        val adapter = ReportListAdapter(this@LaporanDetailActivity, comments, accessId)
                        findViewById<RecyclerView>(R.id.recyclerview_commentlist).adapter = adapter
                        val layoutManager = LinearLayoutManager(this@LaporanDetailActivity)
                        findViewById<RecyclerView>(R.id.recyclerview_commentlist).layoutManager = layoutManager
                        comments.addAll(response.List)
                        adapter.notifyDataSetChanged()
                    }
                }, object : RestApiCall.OnErrorListener {
                    override fun onError(throwable: Throwable, message: String) {
                        Toast.makeText(this@LaporanDetailActivity, message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Opens the image in a dialog using the app theme and no title. It can be closed by touching
     * outside it or by tapping ivClose.
     */
    fun detail(image: String){
        val alert = Dialog(this, R.style.AppTheme)
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.setContentView(R.layout.activity_full_screen_image)
        val imageView = alert.findViewById<ImageView>(R.id.fullScreenImageView)
        val ivClose = alert.findViewById<ImageView>(R.id.ivClose)
        alert.setCanceledOnTouchOutside(true)

        Glide.with(this).load(Uri.parse(image)).into(imageView)

        alert.show()

        ivClose.setOnClickListener { alert.dismiss() }
    }

    private fun sendComment(token: String, laporanId: Int, time: String){
        // Only an empty string is rejected here. Text made of spaces has a length above zero and
        // is sent.
        val comment = findViewById<EditText>(R.id.edittext_commentbox_text).text.toString()
        if (comment.length > 0) {
            val observable = RestApi.JATANRAS.create(Comment::class.java).comment(token, laporanId,comment, time)
            RestApiCall(observable)
                    .withProgressDialog(this@LaporanDetailActivity, "Memuat Laporan", "Mohon Menunggu..")
                    .start(object : RestApiCall.OnSuccessListener<CommentResponse> {
                        override fun onSuccess(response: CommentResponse) {
                            if (response.status.success == 9) {
                                showDialogExpired()
                                return
                            }
                            // Restart this screen without animation so it shows the new comment
                            // Zero animations are set around both finish and startActivity so the
                            // reload shows no transition.
                            overridePendingTransition(0, 0)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            finish()

                            overridePendingTransition(0, 0)
                            startActivity(intent)
                        }
                    }, object : RestApiCall.OnErrorListener {
                        override fun onError(throwable: Throwable, message: String) {
                            Toast.makeText(this@LaporanDetailActivity, message, Toast.LENGTH_LONG).show()
                        }
                    })

        } else
            Toast.makeText(this, "Komentar tidak boleh kosong", Toast.LENGTH_LONG).show()
    }

        /**
         * The adapter keeps a reference to the caller's list rather than a copy, so it sees later
         * additions after notifyDataSetChanged.
         */
        class ReportListAdapter(
        var context: Context,
        var items: List<DetailComment>,
        var accessId: Int
    ) :
            RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_comment_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Giving each position its own view type means a holder is only ever reused for the same
         * position. A name recoloured for "Me" therefore never carries over to another user's row.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]

            // Rows whose idAccess matches the given accessId show "Me" in the accent colour; all
            // other rows show the author's full name.
            if (item.IdAccess == accessId) {
                holder.textViewCommentUsername.text = "Me"
                holder.textViewCommentUsername.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            } else
                holder.textViewCommentUsername.text = item.FullName

            holder.textViewCommentContent.text = item.Comment
        }

        /**
         * Looks up the two text views once per row view so binding does not search the layout
         * again.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textViewCommentUsername: TextView
            val textViewCommentContent: TextView
            init {
                this.textViewCommentUsername = itemView.findViewById<TextView>(R.id.textview_comment_username)
                this.textViewCommentContent = itemView.findViewById<TextView>(R.id.textview_comment_content)
            }
        }
    }


    /**
     * Formats the current instant in a fixed GMT+7 zone as year-month-day hour:minute:second on a
     * 24-hour clock, whatever the device's own zone is.
     */
    private fun getCurrentTime(): String {
        val now = Date()
        val format = "yyyy-MM-dd HH:mm:ss"
        val formatter = SimpleDateFormat(format)
        formatter.timeZone = TimeZone.getTimeZone("GMT+7")
        return formatter.format(now)
    }
}
