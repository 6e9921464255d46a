/*
 * Builds a report screen that captures two photos with the camera, shows the current address and
 * time, and uploads both photos with typed fields as one multipart request. onCreate asks for
 * permissions, reads the stored location, reverse-geocodes it into the location label and wires
 * the two image views to the camera. Each camera result is rotated upright, shrunk and written
 * back over its file, then stored as the first or second photo depending on which image view was
 * tapped. The submit button gets its handler only after a capture succeeds, and that handler hands
 * both files to buatLaporan. The server response either closes the screen or sends the user back
 * to login.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Address
import android.location.Geocoder
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_laporan.*

import location.GPSService

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Laporan
import rest.datacom.response.SignResponse
import rest.datacom.response.StatusResponse

import rx.Observable

class LaporanActivity : AppCompatActivity() {
    /**
     * Full list of permissions the screen wants; onCreate filters it down to the ones still
     * missing.
     */
    private val permissions = ArrayList<String>()
    /**
     * Request code shared by both camera paths; onActivityResult only handles results carrying
     * this code.
     */
    private val CAPTURE_IMAGE_REQUEST = 1
    lateinit var alertDialog: AlertDialog.Builder
    lateinit var dialog: Dialog
    /**
     * Set by the image view's click listener before the camera starts, so onActivityResult knows
     * which view and which photo slot to fill.
     */
    private lateinit var selectedImageView: ImageView
    private var pref: SharedPreferences? = null
    private val IMAGE_DIRECTORY_NAME = "Jatanras"
    /**
     * Computed once in onCreate, so a permission granted later in system settings still stays in
     * this list.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    /**
     * Becomes true after the first permission result, which stops onResume from asking again every
     * time the screen returns to the foreground.
     */
    private var isRequested: Boolean = false
    /**
     * Stays null until a capture for the first image view succeeds.
     */
    private var file1: File? = null
    private var file2: File? = null
    /**
     * Last address line found by updateAdress; it stays empty when geocoding fails.
     */
    private var address: String = ""
    /**
     * Target file of the capture in progress; onActivityResult decodes and overwrites it.
     */
    private lateinit var photoFile: File
    private var mCurrentPhotoPath: String? = null
    private var selectedPasal: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // On releases below API 23 hasPermission reports everything as granted, so this list is
        // empty there.
        permissionsToRequest = permissionsToRequest(permissions)
        // The dialog is built here but shown only from onRequestPermissionsResult; its button ends
        // the whole process.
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
        // The stored value has the form "lat---lng", and the default "0.0---0.0" applies when
        // nothing has been saved.
        val userLocation = pref!!.getString("userLocation", "0.0---0.0")
        Log.e("LokasiSekarang",userLocation + " 123")
        // Example: "-6.2---106.8" splits into -6.2 and 106.8; a value without the separator throws
        // here and stops onCreate.
        val location = LatLng(userLocation.split("---")[0].toDouble(),userLocation.split("---")[1].toDouble())
        updateAdress(location.latitude,location.longitude)
        findViewById<TextView>(R.id.textview_time).text = getCurrentTime()
        // This request uses code 0, the same code as the onResume request, so either result
        // reaches the same handler.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION), 0)
        }
        imageview_foto1.setOnClickListener(View.OnClickListener {
            selectedImageView=imageview_foto1
            // API 21 and later use a content URI from FileProvider; older releases use a file URI
            // in the public pictures folder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                captureImage()
            }else{
                captureImageWithFileUri()
            }


        })
        imageview_foto2.setOnClickListener(View.OnClickListener {
            selectedImageView=imageview_foto2
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                captureImage()
            }else{
                captureImageWithFileUri()
            }


        })
        // The screen may be rebuilt while the camera app is in front: the capture in progress and
        // the photos already taken come back from the saved state.
        if (savedInstanceState != null) {
            savedInstanceState.getString("photoFile")?.let { photoFile = File(it) }
            if (savedInstanceState.containsKey("selectedImageView"))
                selectedImageView = findViewById(savedInstanceState.getInt("selectedImageView"))
            file1 = savedInstanceState.getString("file1")?.let { File(it) }
            file2 = savedInstanceState.getString("file2")?.let { File(it) }
            file1?.let { imageview_foto1.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath)) }
            file2?.let { imageview_foto2.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath)) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::photoFile.isInitialized) outState.putString("photoFile", photoFile.absolutePath)
        if (::selectedImageView.isInitialized) outState.putInt("selectedImageView", selectedImageView.id)
        outState.putString("file1", file1?.absolutePath)
        outState.putString("file2", file2?.absolutePath)
    }

    override fun onResume() {
        super.onResume()
        // Runtime requests exist only from API 23, and isRequested limits this to one request per
        // activity instance.
        if (!isRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest!!.size > 0)
                requestPermissions(permissionsToRequest!!.toTypedArray(), 0)
        }
    }

    fun showDialogExpired() {
        AlertDialog.Builder(this)
                .setTitle("Expired Session")
                .setCancelable(false)
                .setMessage("Session telah habis, harap lakukan login ulang")
                .setPositiveButton("Ya"){dialog,_->
                    dialog.dismiss()
                    // The service is stopped and the task is cleared, so the back button cannot
                    // return to screens of the expired session.
                    val intent = Intent(this,LoginActivity::class.java)
                    stopService(Intent(this,GPSService::class.java))
                    pref!!.edit().putBoolean("login_status", false).commit()
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityCompat.finishAffinity(this)
                    startActivity(intent)
                    finish();
                }
                .setNegativeButton("Tidak"){dialog,_->
                    dialog.dismiss()
                }
                .show()
    }
    /**
     * Keeps the order of the input and drops every permission that is already granted.
     */
    private fun permissionsToRequest(wantedPermissions: ArrayList<String>): ArrayList<String> {
        var result = ArrayList<String>()

        for (perm in wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }

        return result
    }

    private fun hasPermission(permission: String): Boolean {
        // Before API 23 permissions are granted at install time, so the check always passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * Used below API 21: the photo goes to a folder under the public pictures directory.
     */
    private fun captureImageWithFileUri() {
        try
        {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //Create a file to store the image
            photoFile = createPublicImageFile()!!
            if (photoFile != null) {
                displayMessage(baseContext, photoFile.absolutePath)
                Log.i("Mayank", photoFile.absolutePath)
                // A plain file URI is handed to the camera app, which is why this path is limited
                // to older releases.
                val photoURI = Uri.fromFile(photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST)
            }
        }
        catch (e:Exception)
        {
            displayMessage(baseContext, "Camera is not available." + e.toString())

        }
    }

    private fun captureImage() {
        // Without camera permission this only asks for it; the user has to tap the image again
        // after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no app can handle the capture intent, so nothing
            // is started.
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                try {
                    photoFile = createImageFile()
                    if (photoFile != null) {
                        // The authority string must match the provider declared in the manifest,
                        // or getUriForFile throws and the catch shows the message.
                        val photoURI = FileProvider.getUriForFile(this, "com.example.calvinsantoso.policetrackingdummy.fileprovider", photoFile)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST)
                    }
                } catch (ex: Exception) {
                    displayMessage(baseContext, "Capture Image Bug: " + ex.message)
                }
            }else{
                displayMessage(baseContext, "Nullll")
            }

        }
    }

    /**
     * A cancelled capture still leaves the file that createImageFile made; it is simply not used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Match the request 'pic id with requestCode
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // BitMap is data structure of image file
            // which store the image in memory
            val myBitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
            Log.e("TESTIMAGE",Gson().toJson(myBitmap) + " 21")
            val file = photoFile.absolutePath
            //read EXIF data, create sample bitmap
            val ei = ExifInterface(file)
            // Camera apps often save the pixels sideways and record the turn in EXIF; missing data
            // gives ORIENTATION_UNDEFINED, which takes the no-rotation branch.
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

            val rotatedBitmap: Bitmap
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = rotateImage(myBitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = rotateImage(myBitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = rotateImage(myBitmap, 270f)
                ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap = rotateImage(myBitmap, 0f)
                else -> rotatedBitmap = rotateImage(myBitmap, 0f)
            }
            val bytes = ByteArrayOutputStream()
            // Longest side after scaling: a 4000x3000 photo becomes 1000x750.
            val f = 1000f
            val file_bitmap = scaleDown(rotatedBitmap,f,false)
            // Bitmap.compress writes no EXIF, so the file written below has upright pixels and no
            // orientation tag to apply again.
            file_bitmap.compress(Bitmap.CompressFormat.JPEG, 100 ,bytes)
            try {
                // Overwrites the captured file in place, so the upload later reads the rotated and
                // shrunk version.
                val fo = FileOutputStream(photoFile)
                fo.write(bytes.toByteArray())
                fo.flush()
                fo.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The preview shows the rotated bitmap before scaling, not the smaller one just
            // written to disk.
            selectedImageView.setImageBitmap(rotatedBitmap)
            if(selectedImageView == imageview_foto1){
                file1 = photoFile
            }
            if(selectedImageView == imageview_foto2){
                file2 = photoFile
            }
            // Assigned again after each capture; until one photo has been captured this code
            // leaves the button without a click handler.
            button_buat_laporan.setOnClickListener(View.OnClickListener {

                if(file1 == null && file2 == null) {
                    displayMessage(this, "Mohon mengisi foto terlebih dahulu!")
                }else{
                    try {
                        // Both files must exist: with only one photo the null assertion throws,
                        // and the catch shows the same message as having no photos.
                        buatLaporan(file1!!, file2!!, selectedPasal, address)
                    } catch (e: Exception) {
                        displayMessage(this, "Mohon mengisi foto terlebih dahulu!")
                        Log.e("errorMessage",e.message.toString())
                    }
                }
            })
        }
        else{
            displayMessage(baseContext, "Request cancelled or something went wrong.")
        }
    }

    /**
     * Rotation happens around the origin, and createBitmap moves the result back into view; 90 or
     * 270 degrees swaps width and height.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {

        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }


    /**
     * Names the file with a per-second time stamp, so two captures within the same second get the
     * same path.
     */
    private fun createPublicImageFile(): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME)
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                displayMessage(baseContext, "Unable to create directory.")
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Only builds the path; the camera app creates the file when it writes the photo.
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")


    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile creates an empty file with a unique name right away, inside app-specific
        // storage that needs no storage permission on newer releases.
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
        isRequested = true
        // Any denied entry shows the dialog that ends the app; an interrupted request delivers no
        // results and shows nothing.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED })
            // Both onCreate and onResume can request, so the guard keeps the dialog from being
            // shown twice or on a closing activity.
            if (!dialog.isShowing && !isFinishing)
                dialog.show()
    }
    private fun checkIsDigit(value: String): Boolean {
        return TextUtils.isDigitsOnly(value)
    }

    @SuppressLint("MissingPermission")
    private fun buatLaporan(file: File,file2: File,pasal: Int, lokasi: String) {
        // Read when the report is sent, so a token saved after the screen opened is still used.
        val api_token = pref?.getString("api_token", "")
        val outStream = ByteArrayOutputStream()
        val bmp = BitmapFactory.decodeFile(file.absolutePath)
        // Uploaded photos are capped at 500 pixels on the longest side, smaller than the
        // 1000-pixel copies kept on disk.
        val f = 500f
        val bmpScaled = scaleDown(bmp,f,false)
        bmpScaled.compress(Bitmap.CompressFormat.JPEG,100, outStream)
        // The image part carries a wildcard MIME type; the server sees the real format only
        // through the .jpg file name.
        val reqFile = RequestBody.create(MediaType.parse("image/*"), outStream.toByteArray());
        val body = MultipartBody.Part.createFormData("foto1", file.name, reqFile);

        val outStream2 = ByteArrayOutputStream()
        val bmp2 = BitmapFactory.decodeFile(file2.absolutePath)
        val bmp2Scaled = scaleDown(bmp2,f,false)
        bmp2Scaled.compress(Bitmap.CompressFormat.JPEG,100, outStream2)
        val reqFile2 = RequestBody.create(MediaType.parse("image/*"), outStream2.toByteArray());
        val body2 = MultipartBody.Part.createFormData("foto2", file2.name, reqFile2);

        // These sizes belong to the 1000-pixel files on disk, not to the smaller bytes that are
        // uploaded.
        val fileSizeInBytes = file.length()
        val fileSizeInKB = fileSizeInBytes / 1024;
        Log.e("fileSizeInKB",fileSizeInKB.toString())
        val fileSizeInBytes2 = file2.length()
        val fileSizeInKB2 = fileSizeInBytes2 / 1024;
        Log.e("fileSizeInKB",fileSizeInKB2.toString())

        val korban = etKorban.text.toString()
        val kasus = etKasus.text.toString()
        val kronologis = etKronologis.text.toString()
        val waktu = textview_time.text.toString()
        // This local value replaces the lokasi parameter, so the location sent is the label text
        // that updateAdress set.
        val lokasi = textview_lokasi.text.toString()
        val saksi = etSaksi.text.toString()
        val gson = Gson()
        val dataUser = pref!!.getString("dataUser","")
        val userType = object : TypeToken<SignResponse>() {}.type
        // The saved login JSON must parse to a SignResponse; an empty string gives null here, and
        // the resulting exception reaches the caller's catch.
        val userLogin: SignResponse = gson.fromJson(dataUser,userType)
        val pelapor = userLogin.fullname

        // The photos have already been encoded; these checks only decide whether the request is
        // sent, and each empty field shows the same message.
        if (korban.isEmpty() ) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else if(kasus.isEmpty()) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else if (kronologis.isEmpty()) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else if (waktu.isEmpty()) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else if (lokasi.isEmpty()) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else if (saksi.isEmpty()) {
            displayMessage(this, "Mohon mengisi data-data terlebih dahulu!")
        } else {

            // Each text field is sent as its own multipart part; the order of arguments to
            // newreport has to match that interface's parameter order.
            val korbanBody = RequestBody.create(MediaType.parse("multipart/form-data"), korban)
            val kasusBody = RequestBody.create(MediaType.parse("multipart/form-data"), kasus)
            val kronologisBody = RequestBody.create(MediaType.parse("multipart/form-data"), kronologis)
            val pelaporBody = RequestBody.create(MediaType.parse("multipart/form-data"), pelapor)
            val waktuBody = RequestBody.create(MediaType.parse("multipart/form-data"), waktu)
            val saksiBody = RequestBody.create(MediaType.parse("multipart/form-data"), saksi)
            val lokasiBody = RequestBody.create(MediaType.parse("multipart/form-data"), lokasi)

            try {
                val api = RestApi.JATANRAS
                val laporan = api.create(Laporan::class.java)
                val observable: Observable<StatusResponse> = laporan.newreport(body, body2, api_token!!, korbanBody, kasusBody, kronologisBody, lokasiBody, waktuBody, pelaporBody, saksiBody)



                // RestApiCall shows a progress dialog while the request runs and then calls
                // exactly one of the two listeners given below.
                RestApiCall(observable)
                        .withProgressDialog(this, "Membuat Laporan", "Mohon Menunggu..")
                        .start(object : RestApiCall.OnSuccessListener<StatusResponse> {
                            override fun onSuccess(response: StatusResponse) {
                                // A status value of 9 goes to the expired-session dialog; every
                                // other value counts as success.
                                if(response.status.success == 9){
                                    showDialogExpired()
                                }else{
                                    // Finishing before starting MainActivity removes this form
                                    // from the back stack.
                                    finish()
                                    val intent = Intent(this@LaporanActivity,MainActivity::class.java)
                                    startActivity(intent)
                                    Toast.makeText(this@LaporanActivity,"Success",Toast.LENGTH_LONG).show()
                                }

                            }
                        }, object : RestApiCall.OnErrorListener {
                            override fun onError(throwable: Throwable, message: String) {

                                Toast.makeText(this@LaporanActivity,message,Toast.LENGTH_LONG).show()
                            }
                        })

            } catch (e: Exception) {
                Toast.makeText(this,e.message,Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getAddress() {

    }
    /**
     * Takes only the first Geocoder result; network errors and an empty result list are logged,
     * and in both cases address keeps its previous value.
     */
    fun updateAdress(lat: Double,lng: Double): Unit {
        val geocoder = Geocoder(this,Locale.getDefault())
        var addresses = mutableListOf<Address>()
        try{
            addresses = geocoder.getFromLocation(lat,lng,1)

        }catch (e: Exception){
            Log.e("errorMessage",e.message + " 121")
        }
        try{
            address = addresses[0].getAddressLine(0)

        }catch (e: Exception){
            Log.e("errorMessage",e.message + " 121")
        }
        // An empty address, including after the 0.0,0.0 default, shows the message and leaves the
        // location label as it was.
        if(address.isEmpty()){
            Toast.makeText(this,"GPS mati",Toast.LENGTH_SHORT).show()
        }else{
            textview_lokasi.text = address

        }
    }

    // Method untuk mengurangi resolusi foto dan setting bitmap ke imageview
    fun scaleDown(realImage: Bitmap, maxImageSize: Float,
                  filter: Boolean): Bitmap {
        // The smaller ratio fits both sides inside the limit and keeps the aspect ratio; images
        // smaller than the limit are scaled up, so 500x400 with limit 1000 becomes 1000x800.
        val ratio = Math.min(
                maxImageSize / realImage.width,
                maxImageSize / realImage.height)
        val width = Math.round(ratio * realImage.width)
        val height = Math.round(ratio * realImage.height)

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter)
    }


    /**
     * Formats the time in GMT+7 whatever the device time zone is; the form submits this string as
     * the report time.
     */
    private fun getCurrentTime(): String {
        val now = Date()
        val formatter = "yyyy-MM-dd HH:mm:ss"
        val gmt: DateFormat = SimpleDateFormat(formatter)
        gmt.timeZone = TimeZone.getTimeZone("GMT+7")
        return gmt.format(now)
    }


}
