/*
 * Shows the chat thread with one other user, whose id comes in the "ccUser" intent extra, and lets
 * this user reply. On creation it reads the login token and access id from shared preferences and
 * loads the whole thread over REST into a RecyclerView. After each load it marks the thread as
 * read, and after each sent reply it loads the thread again. A local "update" broadcast also
 * reloads the list while the screen is registered, from onResume until onStop. Any response with
 * status 9 opens the expired-session dialog, and refusing the first requested permission ends the
 * process.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.annotation.TargetApi
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_pesan.*

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.body.Command
import rest.datacom.response.CommandResponse
import rest.datacom.response.SignResponse
import rest.datacom.response.StatusOnlyResponse

class PesanActivity : AppCompatActivity() {
    /**
     * Set to true by the first permission result, so that later onResume calls, such as the one
     * after the system permission dialog closes, do not ask again.
     */
    private var isRequested: Boolean = false
    private val permissions = ArrayList<String>()
    /**
     * Worked out once in onCreate, so onResume always asks for the permissions that were missing
     * when the activity was created.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    lateinit var alertDialog: AlertDialog.Builder
    lateinit var dialog: Dialog
    lateinit var receiver: BroadcastReceiver
    private var pref: SharedPreferences? = null
    private var userCC = 0
    private var from = ""
    private var userCCName = ""
    private lateinit var buttonReply: Button
    private var ccUser = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pesan)

        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(android.Manifest.permission.CAMERA)
        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Keeps only the permissions not yet granted. Below API 23 hasPermission is always true,
        // so the list stays empty and nothing is requested.
        permissionsToRequest = permissionsToRequest(permissions)

        // Cannot be cancelled, so its only button is the way out, and that button ends the whole
        // process with System.exit(0) instead of just finishing this screen.
        alertDialog = AlertDialog.Builder(this)
                .setTitle("Permission Declined")
                .setCancelable(false)
                .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
                .setPositiveButton("Tutup") { dialog, _ ->
                    dialog.dismiss()
                    System.exit(0)
                }
        dialog = alertDialog.create()
        pref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        pref!!.getBoolean("login_status", false)
        buttonReply = findViewById(R.id.button_chatbox_send)
        // The token, "from" and access id are read from the same preferences file that the adapter
        // later reads "dataUser" from.
        val token = pref!!.getString("api_token", "")
        from = pref!!.getString("from", "")
        val accessId = pref!!.getInt("access_id", 0)
        // Taken once when the screen is created, not at the moment a message is sent.
        val time = getCurrentTime()
        val title = intent.getStringExtra("title")
        ccUser = intent.getIntExtra("ccUser", 0)
        // The title extra is used both as the toolbar text and as the sender name on every
        // incoming bubble.
        userCCName = title

        // The action bar and Up button are set up only when the layout holds a toolbar, and the
        // title goes into a separate TextView rather than the action bar title.
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            val mTitle = findViewById<TextView>(R.id.toolbarTitle)
            mTitle.text = title
            val actionBar = supportActionBar!!
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // First load of the thread; the same call is repeated after a reply is sent and on every
        // "update" broadcast.
        commandList(token!!, accessId, ccUser)
        findViewById<ImageView>(R.id.ivSend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendMessage(token, accessId, time, ccUser)
            }
        })
        // Rebuilds the whole list on each broadcast by calling commandList again, with the token,
        // access id and ccUser captured in onCreate.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("herehere", "herehere")
                commandList(token, accessId, ccUser)
            }
        }

    }

    /**
     * Formats the current instant in a fixed GMT+7 zone, whatever the device zone is; for example,
     * 10:00 UTC gives an hour part of 17:00.
     */
    private fun getCurrentTime(): String {
        val currentTime = Date()
        val format: String = "yyyy-MM-dd HH:mm:ss"
        val format2 = SimpleDateFormat(format)
        format2.timeZone = TimeZone.getTimeZone("GMT+7")
        return format2.format(currentTime)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // When the "from" preference is not empty, Up starts MainActivity with the
                // pesanFragment extra in a fresh task that clears the back stack. Otherwise it
                // behaves like the Back button.
                if (from != "") {
                    intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("menuFragment", "pesanFragment")

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    startActivity(intent)
                } else {
                    onBackPressed()
                }
            }
        }
        // The superclass result is returned in both cases, including after handling home.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // A resume without a stop in between must not add the receiver a second time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver,
                        IntentFilter("update"))
        // Runs only once per activity instance and only on API 23 and above; the request code 100
        // is not checked when the result arrives.
        if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission_to_request = permissionsToRequest!!
            if (permission_to_request.size > 0) {
                requestPermissions(permission_to_request.toTypedArray(), 100) //REQUEST ALL MISSING PERMISSIONS
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun permissionsToRequest(wantedPermissions: ArrayList<String>): ArrayList<String> {
        // For example, if only CAMERA is already granted, the result holds the other five
        // permissions in their original order.
        val result = arrayListOf<String>()
        for (perm: String in wantedPermissions) {
            if (!hasPermission(perm)) {//IF PERMISSION NOT GRANTED -> STILL HAS TO BE REQUESTED
                result.add(perm)
            }
        }
        return result
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasPermission(permission: String): Boolean {
        // Below API 23, permissions are granted at install time, so the method reports them as
        // held without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * "Ya" stops GPSService, finishes every activity in this task's affinity and opens
     * LoginActivity in a new cleared task. "Tidak" only closes the dialog and leaves this screen
     * open.
     */
    fun showDialogExpired() {
        AlertDialog.Builder(this)
                .setTitle("Expired Session")
                .setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya") { dialog, which ->
                    dialog.dismiss()
                    val intent = Intent(this@PesanActivity, LoginActivity::class.java)
                    stopService(Intent(this@PesanActivity, GPSService::class.java))
                    pref!!.edit().putBoolean("login_status", false).commit()
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ActivityCompat.finishAffinity(this@PesanActivity)
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("Tidak") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }


    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Shows a progress dialog while the request runs. Status 9 means an expired session. Status 1
     * with at least one message fills the list. Any other case, including status 1 with an empty
     * list, only shows a "no messages" toast.
     */
    fun commandList(token: String, accessId: Int, ccUser: Int) {
        RestApiCall(RestApi.JATANRAS.create(rest.datacom.group.Command::class.java)
                .listCommand(token, accessId, ccUser))
                .withProgressDialog(this, "Sedang Mengirim", "Mohon Menunggu..")
                .start(object : RestApiCall.OnSuccessListener<CommandResponse> {
                    override fun onSuccess(response: CommandResponse) {
                        if (response.status.success == 9) {
                            showDialogExpired()
                        } else if (response.status.success == 1 && !response.data.isEmpty()) {
                            // Stores the messageToken of the first message; commit writes
                            // synchronously on the main thread.
                            var editor = pref!!.edit()
                            editor.putString("messageToken", response.data.get(0).MessageToken)
                            editor.commit()

                            // A new adapter and layout manager are made on every load instead of
                            // updating the old adapter, so each reload replaces the whole list
                            // view state.
                            var commandAdapter = ReportListAdapter(this@PesanActivity, userCCName, accessId, ArrayList())
                            recyclerview_commandlist.adapter = commandAdapter
                            recyclerview_commandlist.layoutManager = LinearLayoutManager(this@PesanActivity)
                            // Targets the last index, which is size minus one; with 12 messages it
                            // scrolls toward position 11.
                            recyclerview_commandlist.smoothScrollToPosition((response.data.size - 1))
                            commandAdapter.items.addAll(response.data)
                            // Marks the thread as read each time it is loaded; the read call runs
                            // without a progress dialog.
                            readMessage(token, accessId, ccUser)
                            commandAdapter.notifyDataSetChanged()
                        } else {
                            Toast.makeText(this@PesanActivity, "Tidak ada pesan", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                        object : RestApiCall.OnErrorListener {
                            override fun onError(exception: Throwable, message: String) {
                                Toast.makeText(this@PesanActivity, message, Toast.LENGTH_LONG).show()
                            }
                        })
    }

    /**
     * Sends the read mark for this conversation with type "m". Only status 9 is acted on, and a
     * network error shows its message as a toast.
     */
    private fun readMessage(token: String, accessId: Int, userCC: Int) {
        Log.e("readMessage", "readMessage")
        val editText = findViewById<EditText>(R.id.edittext_chatbox)
        editText.text.toString()
        pref!!.getString("messageToken", "")

        RestApiCall(RestApi.JATANRAS.create(rest.datacom.group.Command::class.java)
                .readMessagge(token, "m", accessId, userCC))
                .start(object : RestApiCall.OnSuccessListener<StatusOnlyResponse> {
                    override fun onSuccess(response: StatusOnlyResponse) {
                        if (response.status.success == 9) {
                            showDialogExpired()
                        }
                    }
                },
                        object : RestApiCall.OnErrorListener {
                            override fun onError(exception: Throwable, message: String) {
                                Toast.makeText(this@PesanActivity, message, Toast.LENGTH_LONG).show()
                            }
                        })
    }

    /**
     * Only an empty field is refused. Text made only of spaces, such as "  " with a length of 2,
     * is still sent. The fixed "", 0, 0 arguments fill the remaining request fields.
     */
    private fun sendMessage(token: String, accessId: Int, time: String, userCC: Int) {
        val editText = findViewById<EditText>(R.id.edittext_chatbox)
        val text = editText.text.toString()
        pref!!.getString("messageToken", "")
        if (text.length > 0) {
            RestApiCall(RestApi.JATANRAS.create(rest.datacom.group.Command::class.java)
                    .replyCommand(token, "m", accessId, userCC, text, "", 0, 0))
                    .start(object : RestApiCall.OnSuccessListener<CommandResponse> {
                        override fun onSuccess(response: CommandResponse) {
                            if (response.status.success == 9) {
                                showDialogExpired()
                            } else {
                                // Only on status 1 is the input cleared and the thread reloaded.
                                // Any other status apart from 9 leaves the text in place with no
                                // message.
                                if (response.status.success == 1) {
                                    editText.text.clear()
                                    commandList(token, accessId, userCC)
                                }

                            }
                        }
                    },
                            object : RestApiCall.OnErrorListener {
                                override fun onError(exception: Throwable, message: String) {
                                    Toast.makeText(this@PesanActivity, message, Toast.LENGTH_LONG).show()
                                }
                            })
        } else {
            Toast.makeText(this, "Balasan tidak boleh kosong", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Draws each message as a right-side bubble when its f value equals this user's access id and
     * as a left-side bubble otherwise, with both layouts held in one item view.
     */
    class ReportListAdapter(
            var context: Context,
            var userCcName: String,
            var accessId: Int,
            var items: MutableList<Command>) : RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

        companion object {
            private val REQUEST_LOCATION = 0
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReportListAdapter.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycler_command_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Returning the position makes every row its own view type, so a holder is never reused
         * for a different position. onCreateViewHolder ignores the type and always inflates the
         * same layout.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = items[position]
            // Own display name is decoded from the "dataUser" JSON in preferences on every bind,
            // for outgoing bubbles only.
            val pref = context.getSharedPreferences(context.getString(R.string.jatanras) , Context.MODE_PRIVATE)
            val userString = pref.getString("dataUser" , "")
            val dataUser: SignResponse = Gson().fromJson(userString, object : TypeToken<SignResponse>() {}.type)

                // A message with a null f counts as incoming, just like one from another access
                // id.
                if (item.f == null || item.f!! != accessId) {
                    viewHolder.linearMessageRight.visibility = View.GONE
                    viewHolder.linearMessageLeft.visibility = View.VISIBLE
                    viewHolder.textViewNamaPengirim.text = userCcName
                    // crttime is read as UTC and shown in GMT+7 as hour:minute then
                    // day-month-year; for example, a time of 03:15 UTC is shown as 10:15.
                    viewHolder.textviewSenderDate.text = reparsingDate(item.crttime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm dd-MM-yyyy")
                    // Text that is a valid URL is rendered as HTML. Other text has every double
                    // quote removed, so "\"halo\"" is shown as halo.
                    if (URLUtil.isValidUrl(item.pesan)) {
                        viewHolder.textViewChatPengirim.text = toSpanned(item.pesan!!)
                    } else {
                        viewHolder.textViewChatPengirim.text = item.pesan!!.replace("\"", "")
                    }
                } else if (item.f!! == accessId) {
                    viewHolder.linearMessageRight.visibility = View.VISIBLE
                    viewHolder.linearMessageLeft.visibility = View.GONE
                    viewHolder.textViewNamePenerima.text = dataUser.fullname
                    viewHolder.textviewReceiverDate.text = reparsingDate(item.crttime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm dd-MM-yyyy")
                    if (URLUtil.isValidUrl(item.pesan)) {
                        viewHolder.textViewChatPenerima.text = toSpanned(item.pesan!!)
                    } else {
                        viewHolder.textViewChatPenerima.text = item.pesan!!.replace("\"", "")
                    }
                }
        }

        /**
         * Uses the flagged Html.fromHtml overload from API 24 onward and the single-argument form
         * on older versions.
         */
        private fun toSpanned(text: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text);
            }

        }
        /**
         * Looks up all eight views once per holder, so binding only toggles visibility and sets
         * text.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val linearMessageLeft = itemView.findViewById<LinearLayout>(R.id.linearlayout_left_message)
            val linearMessageRight = itemView.findViewById<LinearLayout>(R.id.linearlayout_right_message)
            val textViewNamaPengirim = itemView.findViewById<TextView>(R.id.textview_sender_name)
            val textViewChatPengirim = itemView.findViewById<TextView>(R.id.textview_chat_sender)
            val textViewNamePenerima = itemView.findViewById<TextView>(R.id.textview_receiver_name)
            val textViewChatPenerima = itemView.findViewById<TextView>(R.id.textview_chat_receiver)
            val textviewSenderDate = itemView.findViewById<TextView>(R.id.textview_sender_date)
            val textviewReceiverDate = itemView.findViewById<TextView>(R.id.textview_receiver_date)

        }

        /**
         * If parsing fails, date stays null, dfParam.format then throws, and the outer catch
         * returns an empty string, so a bad timestamp shows as a blank date.
         */
        fun reparsingDate(dateTime: String, format1: String, format2: String): String {
            try {
                val df = SimpleDateFormat(format1)
                df.timeZone = TimeZone.getTimeZone("GMT+0:00")
                val dfParam = SimpleDateFormat(format2)
                dfParam.timeZone = TimeZone.getTimeZone("GMT+7:00")
                var date: Date? = null
                try {
                    date = df.parse(dateTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    Log.e("errorParse", e.message + " 1")
                }
                return dfParam.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }
    /**
     * Any denied entry shows the exit dialog, unless it is already showing or the activity is
     * finishing; an interrupted request delivers no results and shows nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        isRequested = true
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {//IF A REQUESTED PERMISSION NOT GRANTED
            if (!dialog.isShowing && !this.isFinishing) {
                dialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
