/*
 * Shows a list of reports fetched from the server and a label that switches the GPS status on and
 * off and reports each change to the server. onCreateView reads the API token and access id from
 * shared preferences, wires the two labels and starts the asynchronous report request. When the
 * reply arrives, it either fills a RecyclerView through ReportListAdapter or, on code 9, opens the
 * expired-session dialog. That dialog clears the login flag, stops GPSService and restarts the app
 * at the login screen.
 */
package com.example.calvinsantoso.policetrackingdummy.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.calvinsantoso.policetrackingdummy.LaporanActivity
import com.example.calvinsantoso.policetrackingdummy.LaporanDetailActivity
import com.example.calvinsantoso.policetrackingdummy.LoginActivity
import com.example.calvinsantoso.policetrackingdummy.R
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.body.DetailNews
import rest.datacom.group.Laporan
import rest.datacom.group.Profile

class LaporanFragment : Fragment() {

    private lateinit var laporan: TextView
    private lateinit var gps: TextView
    /**
     * Assigned in onCreateView and later dereferenced with !! in click handlers and the dialog, so
     * those assume onCreateView ran with an attached context.
     */
    private var pref: SharedPreferences? = null
    /**
     * True while the label reads "GPS ON"; each tap flips it and sends the new state to the
     * server.
     */
    private var STATUS = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_laporan, container, false)
        laporan = rootView.findViewById(R.id.textview_laporan)
        gps = rootView.findViewById(R.id.textview_gps)
        pref = context?.getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        // If the keys are missing, the token is "" and the access id is 0, and the request is
        // still sent with them.
        val token = pref!!.getString("api_token","")
        val access_id = pref!!.getInt("access_id",0)

        laporan.setOnClickListener {
            val intent = Intent(context, LaporanActivity::class.java)
            context!!.startActivity(intent)
        }

        // Returns at once; the list is filled later in the network callback.
        reportList(token, access_id)

        gps.text = "GPS ON"
        gps.setTextColor(ContextCompat.getColor(context!!, R.color.green))

        gps.setOnClickListener {
            // The value sent is the new state: 0 goes with the switch to "GPS ON" and 1 with "GPS
            // OFF". The label changes right away, before the server answers.
            if(STATUS == false){
                gpsStatus(pref!!.getString("api_token",""), getCurrentTime(),0)
                STATUS = true
                gps.text = "GPS ON"
                gps.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            }
            else if(STATUS == true){
                gpsStatus(pref!!.getString("api_token",""), getCurrentTime(),1)
                STATUS = false
                gps.text = "GPS OFF"
                gps.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
            }
        }

        return rootView
    }

    /**
     * Does nothing if the fragment has no context. The progress dialog is tied to that context
     * while the call runs.
     */
    private fun reportList(token: String, accessid: Int){
        context?.let {
            val call = RestApi.JATANRAS
                .create(Laporan::class.java)
                .listReport(token)
            RestApiCall(call)
                .withProgressDialog(it, "Memuat Laporan", "Mohon Menunggu..")
                .start({ response ->
                    if(response.status.success == 9){
                        showDialogExpired()
                    }else {
                        Log.e("dataGson", Gson().toJson(response.data) + " 121")

                        // The adapter keeps a reference to this same list, so adding the data
                        // afterwards and calling notifyDataSetChanged is enough to display it.
                        val laporanList = mutableListOf<DetailNews>()
                        val adapter = ReportListAdapter(it, laporanList, accessid, token)
                        // A reply that comes after the view is gone has no list to fill.
                        view?.findViewById<RecyclerView>(R.id.recyclerview_laporanlist)?.adapter = adapter
                        view?.findViewById<RecyclerView>(R.id.recyclerview_laporanlist)?.layoutManager = LinearLayoutManager(it)
                        laporanList.addAll(response.data)
                        adapter.notifyDataSetChanged()
                    }
                }, { _: Throwable, message: String ->
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                })
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Tidak" only closes it and leaves the
     * user on this screen.
     */
    fun showDialogExpired(){
        AlertDialog.Builder(context!!)
            .setTitle("Expired Session")
            .setCancelable(false)
            .setMessage("Session telah habis, harap lakukan login ulang")
            .setPositiveButton("Ya"){ dialog, which ->
                dialog.dismiss()
                val intent = Intent(context, LoginActivity::class.java)
                activity?.stopService(Intent(context, GPSService::class.java))
                // commit() writes synchronously, so the logged-out flag is stored before the
                // activities are finished below.
                pref!!.edit().putBoolean("login_status", false).commit()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // finishAffinity closes this task's activities, and the clear-task flags start
                // LoginActivity as the only screen left.
                activity?.let { ActivityCompat.finishAffinity(it) }
                startActivity(intent)
                activity?.finish()
            }
            .setNegativeButton("Tidak"){ dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    private fun gpsStatus(token: String?, time: String, status_gps: Int){
        context?.let {
            val call = RestApi.JATANRAS
                .create(Profile::class.java)
                .gpsStatus(token!!, time, status_gps)
            // No progress dialog is used here. Either way a toast shows the server's message or
            // the error text.
            RestApiCall(call)
                .start({ response ->
                    Toast.makeText(it, response.status.message, Toast.LENGTH_SHORT).show()
                }, { _: Throwable, message: String ->
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                })
        }
    }

    class ReportListAdapter(var context: Context,
                            var items: List<DetailNews>,
                            var accessid: Int,
                            var token: String) : RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivFoto              = itemView.findViewById<ImageView>(R.id.ivFoto)
            val tvDateTime          = itemView.findViewById<TextView>(R.id.tvDateTime)
            val tvDescription       = itemView.findViewById<TextView>(R.id.tvDescription)
            val tvKasus             = itemView.findViewById<TextView>(R.id.tvKasus)
            val btMore              = itemView.findViewById<Button>(R.id.btMore)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycler_laporan_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Because each position is its own view type, holders are not reused across rows. A field
         * left unset below because its value is null therefore cannot show text from another
         * report.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            Log.e("dataItem", Gson().toJson(item))

            // The photo is loaded only for a non-empty path, which is appended to the API base
            // URL. The placeholder shows while it loads.
            if (!item.foto1.isNullOrEmpty()) {
                val imageUrl = RestApi.BASE_URL + item.foto1
                Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.no_photo_available).into(holder.ivFoto)
            }

            if(item.kasus != null) {
                holder.tvKasus.setText(item.kasus)
            }

            if(item.crttime != null) {
                // The stored time is UTC. For example, 01:30 UTC on a device set to UTC+7 is shown
                // as 08:30, followed by the day, month and year.
                holder.tvDateTime.setText(reparsingDate(item.crttime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm dd-MM-yyyy"))
            }

            if(item.kronologis != null) {
                holder.tvDescription.setText(item.kronologis)
            }

            // Passes both the id and the whole item as extras, so the detail screen does not need
            // to fetch it again.
            holder.btMore.setOnClickListener {
                val context = holder.itemView.context
                val intent = Intent(context, LaporanDetailActivity::class.java)
                intent.putExtra("reportId", item.id)
                intent.putExtra("detailNews", item)
                context.startActivity(intent)
            }
        }

        /**
         * Parses dateTime with format1 and re-formats it with format2. If parsing fails, date
         * stays null, formatting it throws, and the outer catch returns "".
         */
        fun reparsingDate(dateTime: String, format1: String, format2: String): String {
            return try {
                val df = SimpleDateFormat(format1)
                // The quoted 'Z' is read as a plain letter: the time is UTC, shown in the device's zone.
                df.timeZone = TimeZone.getTimeZone("UTC")
                // No zone is set, so the output uses the device's default time zone.
                val dfParam = SimpleDateFormat(format2)
                var date: Date? = null
                try {
                    date = df.parse(dateTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    Log.e("errorParse", e.message + " 1")
                }
                dfParam.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    }

    /**
     * Always formats in GMT+7, whatever the device's zone is. For example, an instant of 01:00 UTC
     * is sent as that day with 08:00:00.
     */
    private fun getCurrentTime(): String {
        val now = Date()
        val DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss"
        val sdf = SimpleDateFormat(DATE_FORMAT_NOW)
        sdf.timeZone = TimeZone.getTimeZone("GMT+7")
        return sdf.format(now)
    }

    companion object {
        /**
         * The arguments bundle is empty; the fragment reads everything it needs from shared
         * preferences.
         */
        fun newInstance(): LaporanFragment {
            val args = Bundle()
            val fragment = LaporanFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
