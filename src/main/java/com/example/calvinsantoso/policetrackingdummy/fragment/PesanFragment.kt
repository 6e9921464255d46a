/*
 * Shows a list of chat rooms loaded from the server with the stored API token and access id, and
 * reloads it on each resume and on each local "update" broadcast. onCreateView reads the
 * preferences and builds the receiver, onResume registers it and loads the list, and onStop
 * unregisters it. getChatRoom either fills a fresh CategoryListAdapter or, on status 9, offers a
 * dialog that logs the user out. The adapter binds each ChatRoomData to a row and opens
 * PesanActivity for the tapped room.
 */
package com.example.calvinsantoso.policetrackingdummy.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.calvinsantoso.policetrackingdummy.LoginActivity
import com.example.calvinsantoso.policetrackingdummy.PesanActivity
import com.example.calvinsantoso.policetrackingdummy.R

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.body.ChatRoomData
import rest.datacom.group.Command
import rest.datacom.response.ListUserCcResponse

class PesanFragment : Fragment() {
    /**
     * Set in onCreateView and read with !! in onResume and in the logout handler, so those paths
     * depend on onCreateView having run with a non-null context.
     */
    private var pref : SharedPreferences?=null

    /**
     * Built in onCreateView; onResume and onStop use it, so they rely on the view having been
     * created first.
     */
    lateinit var receiver: BroadcastReceiver
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_pesan, container, false)
        pref = context?.getSharedPreferences(getString(R.string.jatanras),Context.MODE_PRIVATE)
        // Missing keys fall back to an empty token and access id 0. The receiver below captures
        // these two values once, so broadcasts keep using them until the view is recreated, while
        // onResume reads the preferences again.
        val token = pref!!.getString("api_token","")
        val accessId = pref!!.getInt("access_id",0)
        // Reload the chat rooms whenever an "update" broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("herehere","herehere")
                getChatRoom(token!!,accessId)
            }
        }
        // The receiver is only created here; it starts listening in onResume.
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Registering again on each resume is balanced by unregistering in onStop; a resume
        // without a stop in between first drops the earlier registration.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver,
                IntentFilter("update")
        )
        val token = pref!!.getString("api_token","")
        val accessId = pref!!.getInt("access_id",0)
        getChatRoom(token!!,accessId)

    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)

    }

    /**
     * Does nothing when the fragment has no context. A progress dialog stays up while the request
     * runs. Status 9 asks for a new login, status 1 with data refills the list, and any other
     * status is ignored without a message.
     */
    private fun getChatRoom(token: String,access_id:Int) {
        context?.let { context ->
            RestApiCall(RestApi.JATANRAS.create(Command::class.java).listChatRoom(token,access_id))
                    .withProgressDialog(context, "Memuat Pesan", "Mohon Menunggu..")
                    .start(object : RestApiCall.OnSuccessListener<ListUserCcResponse> {
                        override fun onSuccess(response: ListUserCcResponse) {
                            if (response.status.success == 9) {
                                showDialogExpired()
                            } else if (response.status.success ==1) {
                                if(response.data.isNotEmpty()){
                                    val chatRooms = ArrayList<ChatRoomData>()
                                    val adapter = CategoryListAdapter(context, chatRooms)
                                    // A new list and adapter are built on every successful load,
                                    // so each broadcast or resume replaces the whole list rather
                                    // than merging into it. An empty response leaves the previous
                                    // adapter and rows on screen. A reply that comes after the
                                    // view is gone has no list to fill.
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.adapter =
                                            adapter
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.layoutManager =
                                            LinearLayoutManager(context)
                                    // The position is the last index, so five rooms scroll toward
                                    // position 4.
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.smoothScrollToPosition(
                                            response.data.lastIndex
                                    )
                                    // The adapter holds this same ArrayList, so filling it after
                                    // the adapter is attached and then notifying makes the rows
                                    // appear.
                                    chatRooms.addAll(response.data)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }

                    }, object : RestApiCall.OnErrorListener {
                        override fun onError(throwable: Throwable, message: String) {
                            // Failures only show a long toast with the message supplied by
                            // RestApiCall; the current list stays as it was.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    })
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Ya" logs out; "Tidak" only closes the
     * dialog and leaves the user on this screen.
     */
    fun showDialogExpired() {
        AlertDialog.Builder(context!!)
                .setTitle("Expired Session")
                .setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val logout = Intent(context, LoginActivity::class.java)
                    // The location service is stopped before the login flag is cleared.
                    activity?.stopService(Intent(context, GPSService::class.java))
                    // commit writes synchronously, so the flag is stored before the activities
                    // close.
                    pref!!.edit().putBoolean("login_status", false).commit()
                    logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // With NEW_TASK and CLEAR_TASK together, LoginActivity starts as the only
                    // activity in a fresh task.
                    logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Finishes this activity and the ones below it in the same task.
                    activity?.let { ActivityCompat.finishAffinity(it) }
                    startActivity(logout)
                    activity?.finish()
                })
                .setNegativeButton("Tidak", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                .show()

    }

    /**
     * Fills the list the same way as getChatRoom, but from listCcUser with only the token, without
     * a progress dialog and without the status 9 check.
     */
    private fun getUserCC(token: String) {
        context?.let { context ->
            RestApiCall(RestApi.JATANRAS.create(Command::class.java).listCcUser(token))
                    .start(object : RestApiCall.OnSuccessListener<ListUserCcResponse> {
                        override fun onSuccess(response: ListUserCcResponse) {
                            if (response.status.success ==1) {
                                if(response.data.isNotEmpty()){
                                    val chatRooms = ArrayList<ChatRoomData>()
                                    val adapter = CategoryListAdapter(context, chatRooms)
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.adapter =
                                            adapter
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.layoutManager =
                                            LinearLayoutManager(context)
                                    view?.findViewById<RecyclerView>(R.id.recyclerview_categorylist)?.smoothScrollToPosition(
                                            response.data.lastIndex
                                    )
                                    chatRooms.addAll(response.data)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }

                    }, object : RestApiCall.OnErrorListener {
                        override fun onError(throwable: Throwable, message: String) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    })
        }
    }

    companion object {
        /**
         * The arguments Bundle is empty, and this class reads nothing from it.
         */
        fun newInstance() =
                PesanFragment().apply {
                    arguments = Bundle()
                }
    }

    /**
     * Formats the current moment as wall-clock time in the fixed GMT+7 zone, whatever the device
     * zone is; 10:00:00 UTC gives "… 17:00:00".
     */
    private fun getCurrentTime():String{
        val c = Date()
        val strDate = "yyyy-MM-dd HH:mm:ss"
        val sdf = SimpleDateFormat(strDate)
        sdf.timeZone = TimeZone.getTimeZone("GMT+7")
        return sdf.format(c)
    }

    /**
     * Keeps a reference to the list it is given, so whoever changes that list must notify the
     * adapter. The context is used to start PesanActivity when a row is tapped.
     */
    class CategoryListAdapter(var context: Context, var items: List<ChatRoomData>)
        : RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView adds the row to itself.
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycler_category_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only reused for
         * the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.tvCategory.text = item.FullName
            // Any value other than 1 hides the marker. INVISIBLE keeps the marker's space so the
            // row layout stays the same.
            if(item.isNew == 1){
                holder.ivNew.visibility = View.VISIBLE
            }else{
                holder.ivNew.visibility = View.INVISIBLE
            }

            // A null message leaves whatever text the view already had.
            if(item.pesan!=null){
                holder.tvMessage.text = item.pesan
            }

            // An empty or null time leaves the date view unchanged.
            if(item.waktu!=null && item.waktu!="") {
                // The time is UTC, shown in the device's zone: in UTC+8 "2020-01-02T13:05:00.000Z"
                // shows as "21:05 02-01-2020".
                holder.tvDate.text = reparsingDate(item.waktu!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm dd-MM-yyyy")
            }

            // The title extra is the room's FullName. The cast fails with ClassCastException if
            // ccUser is not Serializable.
            holder.itemView.setOnClickListener{
                val intent = Intent(context, PesanActivity::class.java)
                intent.putExtra("title",item.FullName)
                intent.putExtra("ccUser",item.ccUser as Serializable)
                context.startActivity(intent)
            }
        }

        /**
         * The four views are looked up once, when the holder is created, instead of on every bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivNew: ImageView = itemView.findViewById(R.id.ivNew)
            val tvCategory: TextView = itemView.findViewById(R.id.tvCategory)
            val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
            val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        }

        /**
         * Parses dateTime with format1 in UTC and prints it with format2 in the device's default
         * zone.
         */
        fun reparsingDate(dateTime : String, format1 : String, format2 : String) : String {
            try{
                val df = SimpleDateFormat(format1)
                // The quoted 'Z' is read as a plain letter, so the zone is set here.
                df.timeZone = TimeZone.getTimeZone("UTC")
                val dfParam = SimpleDateFormat(format2)
                var date : Date? = null
                try{
                    // On a parse failure only the error is logged, and date stays null.
                    date = df.parse(dateTime)
                } catch (e : ParseException) {
                    e.printStackTrace()
                    Log.e("errorParse", e.message.plus(" ").plus("1"))
                }
                // Formatting a null date throws, and the outer catch turns that into the empty
                // string returned below.
                return dfParam.format(date)
            } catch (e: Exception){
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Selects the Html.fromHtml overload by SDK level: from Android N on it passes
         * FROM_HTML_MODE_LEGACY, and on older versions it uses the one-argument form.
         */
        private fun String.toSpanned(): Spanned {
            val result: Spanned
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                result = Html.fromHtml(this)
            }
            return result
        }

    }
}
