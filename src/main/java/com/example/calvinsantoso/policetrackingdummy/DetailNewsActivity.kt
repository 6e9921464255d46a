/*
 * Shows one news item that arrives as JSON in the "detailNews" intent extra. It fills the title,
 * the category tag, the reformatted timestamp and the header image, which Picasso loads. The body
 * goes both into a TextView and into a WebView. After that, getDetailNews fetches the item's
 * attachments by id and fills a RecyclerView through AttachmentList, whose rows open
 * PdfReaderActivity. Separately, onCreate finds which of six runtime permissions are missing,
 * onResume requests them once, and a denial shows a non-cancelable dialog whose button ends the
 * process. Tapping the header image opens it full screen through detail.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import location.GPSService

import rest.RestApi2
import rest.RestApiCall
import rest.datacom.body.Attach
import rest.datacom.body.NewsData
import rest.datacom.group.News
import rest.datacom.response.BaseDetailNewsResponse

class DetailNewsActivity : AppCompatActivity() {

    /**
     * Built once in onCreate from alertDialog and reused by onRequestPermissionsResult, which
     * checks isShowing so that repeated results never stack two copies.
     */
    lateinit var dialog: Dialog

    /**
     * Holds the subset of permissions not yet granted, computed in onCreate; onResume reads it
     * with !!, which relies on onCreate always running before onResume.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    private val permissions = ArrayList<String>()
    lateinit var alertDialog: AlertDialog.Builder
    /**
     * Set by the first permission result, because onResume runs again once the system permission
     * prompt closes and would otherwise request again in a loop.
     */
    private var isRequested: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)

        // These are the wanted permissions; only the ones not yet granted are kept in
        // permissionsToRequest.
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionsToRequest = permissionsToRequest(permissions)

        alertDialog = AlertDialog.Builder(this)
            .setTitle("Permission Declined")
            .setCancelable(false)
            .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
            .setPositiveButton("Tutup") { dialog, which ->
                dialog.dismiss()
                // Terminates the whole process, not just this activity.
                System.exit(0)
            }
        dialog = alertDialog.create()

        val dataNewsString = intent.getStringExtra("detailNews")
        // Gson maps the JSON string passed by the launching screen into NewsData, and every field
        // shown below comes from this object.
        val dataNews = Gson().fromJson<NewsData>(dataNewsString, NewsData::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            findViewById<TextView>(R.id.toolbarTitle).text = ""
            supportActionBar!!.apply {
                setHomeButtonEnabled(true)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        findViewById<TextView>(R.id.tvTitle).text = dataNews.judul
        findViewById<TextView>(R.id.tvTag).text = "Tag: " + dataNews.nmKategori
        // crttime must be non-null here; a value in yyyy-MM-dd HH:mm:ss form comes out with the
        // time first and the date parts reversed, as HH:mm dd-MM-yyyy.
        findViewById<TextView>(R.id.tvDateTime).text = reparsingDate(
            dataNews.crttime,
            "yyyy-MM-dd HH:mm:ss",
            "HH:mm dd-MM-yyyy"
        )

        // Built from the server's storage path plus the item's gambar file name; the same URL
        // feeds both the header load and the full-screen viewer.
        val imageUrl = RestApi2.BASE_URL + "storage/" + dataNews.gambar

        // fit and centerCrop scale the image to the ImageView's measured bounds; the placeholder
        // stays visible until the load completes.
        Picasso.with(this)
            .load(imageUrl)
            .fit()
            .centerCrop()
            .placeholder(R.drawable.no_photo_available)
            .into(findViewById<ImageView>(R.id.ivImage))

        val bodyTag = "<body style=\"text-align:justify; color:#2F4858;background-color: #ffffff; \">"
        // Wraps the body in a styled body tag, runs it through Html.fromHtml and turns the result
        // back into a String before the WebView loads it.
        val htmlContent = Html.fromHtml("<![CDATA[$bodyTag${dataNews.berita}</body>]]>").toString()
        // The TextView gets the raw body string, not the converted one.
        findViewById<TextView>(R.id.tvBerita).text = dataNews.berita
        findViewById<WebView>(R.id.webView).loadData(htmlContent, "text/html", "utf-8")
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            detail(imageUrl)
        }

        getDetailNews(dataNews.id)
    }

    fun showDialogExpired(){
        AlertDialog.Builder(this)
            .setTitle("Expired Session")
            .setCancelable(false)
            .setMessage("Session telah habis, harap lakukan login ulang")
            .setPositiveButton("Ya") { dialog, which ->
                dialog.dismiss()
                val intent = Intent(
                    this@DetailNewsActivity,
                    LoginActivity::class.java
                )
                stopService(Intent(this@DetailNewsActivity, GPSService::class.java))
                getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE).edit().putBoolean("login_status", false).commit()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityCompat.finishAffinity(this@DetailNewsActivity)
                startActivity(intent)
                finish()
            }.setNegativeButton("Tidak") { dialog, which ->
                dialog.dismiss()
            }.show()
    }

    override fun onResume() {
        super.onResume()
        // Runtime permissions exist only from API 23, and isRequested stops any request after the
        // first result has arrived.
        if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest!!.size > 0) {
                // Request code 100 is not checked when the result comes back.
                requestPermissions(
                    permissionsToRequest!!.toTypedArray(),
                    100
                )
            }
        }
    }

    /**
     * Keeps the permissions that are not granted; below API 23 hasPermission always returns true,
     * so the result is empty and nothing is requested.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            return true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        isRequested = true
        // Any denied entry shows the blocking dialog; an interrupted request delivers no results.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // Skipping the show while finishing avoids attaching a dialog to a window that is
            // being torn down.
            if (!dialog.isShowing && !isFinishing) {
                dialog.show()
            }
        }
    }

    private fun getDetailNews(id: Int) {
        // Builds the detail request with the action "getDetail" and the news id; RestApiCall runs
        // it and calls exactly one of the two listeners.
        val observableGetNewsDetail = RestApi2.JATANRAS.create(News::class.java).getDetailNews("getDetail", id)

        val call = RestApiCall(observableGetNewsDetail)

        call
            .start(object : RestApiCall.OnSuccessListener<BaseDetailNewsResponse> {
                override fun onSuccess(response: BaseDetailNewsResponse) {
                    if (response.success == 1) {
                        // The adapter holds this list by reference, so addAll followed by
                        // notifyDataSetChanged updates the rows without creating a new adapter.
                        val attachList = mutableListOf<Attach>()
                        val attachmentAdapter = AttachmentList(this@DetailNewsActivity, attachList)
                        findViewById<RecyclerView>(R.id.rvAttachment).adapter = attachmentAdapter
                        findViewById<RecyclerView>(R.id.rvAttachment).layoutManager = LinearLayoutManager(this@DetailNewsActivity)
                        attachList.addAll(response.data.attach)
                        attachmentAdapter.notifyDataSetChanged()
                        if (response.data.attach.size > 0) {
                            Log.e("data", "Available")
                            // Scrolls once the rows are in; an empty list has no position to go to.
                            findViewById<RecyclerView>(R.id.rvAttachment).smoothScrollToPosition(response.data.attach.lastIndex)
                        }
                    } else {
                        // Any success value other than 1 only shows a toast, and the attachment
                        // list stays empty.
                        Toast.makeText(this@DetailNewsActivity, "Tidak ada berita", Toast.LENGTH_SHORT).show()
                    }
                }
            },
                object : RestApiCall.OnErrorListener {
                    override fun onError(throwable: Throwable, message: String) {
                        // INVISIBLE hides the attachment section on failure but keeps the space it
                        // takes up in the layout.
                        findViewById<LinearLayout>(R.id.viewAttachment).visibility = View.INVISIBLE
                        Log.e("messageError", "" + message)
                    }
                })
    }

    /**
     * Binds Attach items to rows that show only the name; tapping a row starts PdfReaderActivity
     * from the given context.
     */
    class AttachmentList(var context: Context, var items: List<Attach>) : RecyclerView.Adapter<AttachmentList.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycler_attachment_list, viewGroup, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // Each position gets its own view type, so RecyclerView never reuses one row's holder
            // for a different position.
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = items[position]
            holder.tvTitle.text = model.nm
            holder.itemView.setOnClickListener {
                val intent = Intent(context, PdfReaderActivity::class.java)
                // The attachment travels to PdfReaderActivity as JSON in the "attach" extra.
                intent.putExtra("attach", Gson().toJson(model))
                context.startActivity(intent)
            }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivAttachment: ImageView = itemView.findViewById(R.id.ivAttachment)
            val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        }
    }

    fun detail(image: String) {
        // requestWindowFeature has to be called before setContentView, otherwise the title bar
        // cannot be removed.
        val alert = Dialog(this, R.style.AppTheme)
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.setContentView(R.layout.activity_full_screen_image)

        val imageView = alert.findViewById<ImageView>(R.id.fullScreenImageView)
        val ivClose = alert.findViewById<ImageView>(R.id.ivClose)
        alert.setCanceledOnTouchOutside(true)
        // The same URL as the header is loaded here with Glide rather than Picasso.
        Glide.with(this).load(Uri.parse(image)).into(imageView)
        alert.show()
        ivClose.setOnClickListener {
            alert.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Parses dateTime with format1 and re-formats it with format2, creating both SimpleDateFormat
     * objects with the device's default locale.
     */
    fun reparsingDate(dateTime: String, format1: String, format2: String): String {
        var df = SimpleDateFormat(format1)
        var dfParam = SimpleDateFormat(format2)
        var date: Date? = null
        try {
            // On a ParseException the stack trace is only printed and date stays null.
            date = df.parse(dateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dfParam.format(date)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Makes the toolbar's up arrow behave like the system back button.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
