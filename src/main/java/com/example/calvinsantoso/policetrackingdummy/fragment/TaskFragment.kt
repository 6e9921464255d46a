package com.example.calvinsantoso.policetrackingdummy.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.calvinsantoso.policetrackingdummy.LaporanTaskActivity
import com.example.calvinsantoso.policetrackingdummy.LoginActivity
import com.example.calvinsantoso.policetrackingdummy.R
import com.example.calvinsantoso.policetrackingdummy.util.drawroutemap.DrawMarker
import com.example.calvinsantoso.policetrackingdummy.util.drawroutemap.DrawRouteMaps
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import location.GPSService

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Task
import rest.datacom.response.StatusOnlyResponse
import rest.datacom.response.TaskResponse

class TaskFragment : Fragment(), OnMapReadyCallback {

    lateinit var mMap : GoogleMap

    lateinit var ivMap : ImageView

    lateinit var viewEmpty: View
    lateinit var viewTask: View
    lateinit var viewButton1: View
    lateinit var viewButton2: View

    lateinit var tvName : TextView
    lateinit var tvAddress : TextView
    lateinit var tvEstimate : TextView

    lateinit var btAccept: Button
    lateinit var btDecline: Button
    lateinit var btLapor: Button

    var pref: SharedPreferences? = null
    var userName : String? = ""
    var dataName : String? = ""
    var dataUsername : String? = ""
    var token : String? = ""
    var accessId : Int? = 0

    lateinit var receiver: BroadcastReceiver



    companion object {

        /**
         * The arguments bundle is empty; no options are passed to the fragment.
         */
        fun newInstance(): TaskFragment {
            val fragment = TaskFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_task, container, false)

        ivMap = rootView.findViewById(R.id.ivMap)

        viewEmpty = rootView.findViewById(R.id.viewEmpty)
        viewTask = rootView.findViewById(R.id.viewTask)
        viewButton1 = rootView.findViewById(R.id.viewButton1)
        viewButton2 = rootView.findViewById(R.id.viewButton2)

        tvName = rootView.findViewById(R.id.tvName)
        tvAddress = rootView.findViewById(R.id.tvAddress)
        tvEstimate = rootView.findViewById(R.id.tvEstimate)

        btAccept = rootView.findViewById(R.id.btAccept)
        btDecline = rootView.findViewById(R.id.btDecline)
        btLapor = rootView.findViewById(R.id.btLapor)


        viewEmpty.visibility = View.VISIBLE


        val mapFragment = childFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment

        mapFragment.getMapAsync(this)

        pref = context?.getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)

        // The stored token, access id and user name are read once per view creation. Missing
        // values fall back to "" and 0, which are then sent as they are.
        token = pref!!.getString("api_token", "")
        accessId = pref!!.getInt("access_id", 0)
        userName = pref!!.getString("userName", "")

        btAccept.setOnClickListener {
            // dataUsername comes from the last successful checkTask; until then it still holds its
            // initial "".
            acceptTask(token!!, dataUsername!!, accessId!!)
        }

        btDecline.setOnClickListener {
            showDialog()
        }

        btLapor.setOnClickListener {

            val intent = Intent(context, LaporanTaskActivity::class.java)
            intent.putExtra("dataName", dataUsername)
            context!!.startActivity(intent)

        }

        // The receiver is created here but only registered in onResume, so broadcasts sent before
        // then are not received.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("herehere", "herehere")
                checkTask(token!!, accessId!!)
            }
        }

        return rootView
    }

    fun showDialog(){

        AlertDialog
                .Builder(context!!)
                .setTitle("Task Declined")
                .setCancelable(false)
                .setMessage("Apakah Anda yakin menolak tugas ini?")
                .setPositiveButton("Ya") { dialog, _ ->
                    dialog.dismiss()
                    declineTask(token!!, dataUsername!!, accessId!!)
                }
                .setNegativeButton("Tidak") { dialog, _ ->
                    dialog.dismiss()
                }.show()
    }

    fun showDialogExpired(){

        AlertDialog
                .Builder(context!!)
                .setTitle("Expired Session")
                .setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya") { dialog, _ ->
                    dialog.dismiss()

                    val intent = Intent(context, LoginActivity::class.java)
                    // The GPS service is stopped before going back to login, so location tracking
                    // ends with the session.
                    activity?.stopService(Intent(context, GPSService::class.java))
                    pref!!.edit().putBoolean("login_status", false).commit()
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // finishAffinity together with CLEAR_TASK and NEW_TASK leaves LoginActivity as
                    // the only screen, so Back cannot return to the logged-in screens.
                    activity?.let { ActivityCompat.finishAffinity(it) }
                    startActivity(intent)
                    activity?.finish()
                }
                .setNegativeButton("Tidak") { dialog, _ ->
                    dialog.dismiss()
                }.show()
    }

    override fun onResume() {
        super.onResume()


        // The receiver is registered on every resume so that an "update" local broadcast triggers
        // checkTask again while the fragment is visible; a resume without a stop in between first
        // drops the earlier registration.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver,
                IntentFilter("update"))

        // The task is re-checked on each resume so the screen shows the server's current task
        // after returning from another screen.
        checkTask(token!!, accessId!!)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = true
        try {
            // Enabling the my-location layer throws SecurityException without location permission.
            // The exception is swallowed, so the map still loads, just without that layer.
            mMap.isMyLocationEnabled = true
        }catch (e : SecurityException){}
        Log.e("mmap", "MAP READY")


    }

    private fun acceptTask(token: String, username: String, accessId: Int) {

        Log.e("datadataINI", "$username --- $accessId")

        context?.let {
            RestApiCall(RestApi.JATANRAS.create(Task::class.java).acceptTask(token, username, accessId))
                    .withProgressDialog(it, "Mengecek Task", "Mohon Menunggu..")
                    .start(object : RestApiCall.OnSuccessListener<StatusOnlyResponse> {
                override fun onSuccess(response: StatusOnlyResponse) {
                    // After accepting, the task is fetched again so the buttons match the new
                    // status from the server.
                    checkTask(token, accessId)
                }
            }, object : RestApiCall.OnErrorListener {
                override fun onError(throwable: Throwable, s: String) {
                    Toast.makeText(it, s, Toast.LENGTH_LONG).show()
                }
            })}

    }

    private fun declineTask(token: String, username: String, accessId: Int) {
        context?.let {
            RestApiCall(RestApi.JATANRAS.create(Task::class.java).declineTask(token, username, accessId))
                    .withProgressDialog(it, "Mengecek Task", "Mohon Menunggu..")
                    .start(object : RestApiCall.OnSuccessListener<StatusOnlyResponse> {
                        override fun onSuccess(response: StatusOnlyResponse) {
                            // The empty view is shown at once, before checkTask confirms that no
                            // other task is pending.
                            viewEmpty.visibility = View.VISIBLE
                            viewTask.visibility = View.GONE
                            checkTask(token, accessId)
                        }
                    }, object : RestApiCall.OnErrorListener {
                        override fun onError(throwable: Throwable, s: String) {
                            Toast.makeText(it, s, Toast.LENGTH_LONG).show()
                        }
                    })}

    }

    private fun checkTask(token : String, accessId: Int){
        context?.let {
            RestApiCall(RestApi.JATANRAS.create(Task::class.java).checkTask(token, accessId))
                    .start(object : RestApiCall.OnSuccessListener<TaskResponse> {
                        override fun onSuccess(response: TaskResponse) {
                            if (response.status.success == 1 && response.data != null){

                                // Only the first entry of response.data is used; dataUsername is
                                // kept because accept, decline and the report screen all send it.
                                dataName = response.data?.get(0)?.nama
                                dataUsername = response.data?.get(0)?.username


                                tvName.text = dataName
                                tvAddress.text = response.data?.get(0)?.alamat

                                // Status 1 shows the viewButton1 group and hides viewButton2;
                                // status 3 does the opposite. Any other status leaves both groups
                                // as they were.
                                if (response.data?.get(0)?.status !=null && response.data?.get(0)?.status == 1){
                                    viewButton1.visibility = View.VISIBLE
                                    viewButton2.visibility = View.GONE
                                }


                                if (response.data?.get(0)?.status !=null && response.data?.get(0)?.status == 3){
                                    viewButton1.visibility = View.GONE
                                    viewButton2.visibility = View.VISIBLE
                                }

                                // Without a stored location the route starts at 0,0, as on the
                                // report screens.
                                val locNow = pref!!.getString("userLocation", "0.0---0.0")
                                Log.e("LokasiSekarang", "$locNow 123")

                                // the current location is stored as "lat---lon"
                                val locNowLat = locNow.split("---")[0]
                                val locNowLon = locNow.split("---")[1]

                                val locNowLatitude = locNowLat.toDouble()
                                val locNowLongitude = locNowLon.toDouble()

                                val origin = LatLng(locNowLatitude, locNowLongitude)
                                // The task coordinates are force-unwrapped, so a task with a null
                                // lat or lon throws here, before the view switches to the task
                                // layout.
                                val target = LatLng(response.data?.get(0)?.lat!!, response.data?.get(0)?.lon!!)

                                createRoute(origin, target, tvEstimate)

                                viewEmpty.visibility = View.GONE
                                viewTask.visibility = View.VISIBLE

                            }else {

                                // A success code of 9 means the session has expired, so the user
                                // is sent to log in again instead of just seeing the empty view.
                                if (response.status.success == 9){
                                    showDialogExpired()
                                }else{
                                    viewEmpty.visibility = View.VISIBLE
                                    viewTask.visibility = View.GONE
                                }
                            }
                        }
                    }, object : RestApiCall.OnErrorListener {
                        override fun onError(throwable: Throwable, s: String) {
                            Toast.makeText(it, s, Toast.LENGTH_LONG).show()
                        }
                    })
        }
    }

    /**
     * Before onMapReady has set mMap, the route waits for the map and is drawn then.
     */
    fun createRoute(origin: LatLng, target: LatLng, textView : TextView) {
        if (!::mMap.isInitialized) {
            (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync {
                mMap = it
                createRoute(origin, target, textView)
            }
            return
        }
        val draw = DrawRouteMaps.getInstance(context)
        draw.draw(origin, target, mMap, textView)
        // Zoom 14 is centred on the officer's own position, not on the target.
        val zoomLevel = 14f
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel))
        // add marker your location
        val drawMarker = DrawMarker.getInstance(context)
        drawMarker.draw(mMap, origin, R.drawable.icon_polisi, "Lokasi Anda")
        // add marker target location
        val drawMarker1 = DrawMarker.getInstance(context)
        drawMarker1.draw(mMap, target, R.drawable.icon_home_panic, "Lokasi Tujuan")

        // The click listener is replaced on each route draw, so the map image always navigates to
        // the latest target.
        ivMap.setOnClickListener {
            try {
                // A google.navigation URI with q=lat,lon starts turn-by-turn navigation to the
                // target, e.g. q=-5.14,119.42.
                val gmmIntentUri = Uri.parse("google.navigation:q=${target.latitude},${target.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Setting the package limits the intent to the Google Maps app. If it is not
                // installed, startActivity throws, and the catch shows a toast instead.
                mapIntent.`package` = "com.google.android.apps.maps"
                context!!.startActivity(mapIntent)
            }catch (e : Exception){
                e.printStackTrace()
                Toast.makeText(context,"Tidak ada aplikasi maps tersedia", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
