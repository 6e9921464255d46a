/*
 * Builds a report form from a date, the username passed in the intent, an address reverse-geocoded
 * from a stored location, an incident text and two camera photos, then uploads them as one
 * multipart request. onCreate fills the fields, prepares the permission lists and wires the
 * listeners. Tapping a photo view records it in selectedImageView and starts the camera with
 * photoFile as its output. onActivityResult reads that same photoFile, rescales it and assigns it
 * to file1 or file2. Submit checks every input before laporTask re-encodes both files and posts
 * them, opening MainActivity on success.
 */
package com.example.calvinsantoso.policetrackingdummy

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
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_laporan_task.*

import location.GPSService

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Task
import rest.datacom.response.CommandResponse

class LaporanTaskActivity: AppCompatActivity() {

    /**
     * Shown by onRequestPermissionsResult when a result is a denial; it cannot be
     * cancelled, and its only button ends the whole process.
     */
    lateinit var dialog: Dialog
    lateinit var alertDialog: AlertDialog.Builder
    /**
     * Holds the permissions from the list that are not yet granted. It is filled in onCreate,
     * which always runs before onResume reads it with !!.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    /**
     * Set by any permission result, so later onResume calls do not ask again, for example when the
     * denial dialog brings the activity back to the front.
     */
    private var isRequested: Boolean = false
    private var pref: SharedPreferences? = null
    /**
     * Stays empty until updateAdress gets a geocoder result; an empty value is what triggers the
     * GPS toast.
     */
    private var address: String = ""
    private var selectedPasal = 0
    /**
     * Both capture paths use this request code, and onActivityResult handles only results that
     * carry it.
     */
    private val CAPTURE_IMAGE_REQUEST = 1
    private var mCurrentPhotoPath: String? = null
    private val IMAGE_DIRECTORY_NAME = "Jatanras"
    /**
     * Set by captureImage or captureImageWithFileUri before the camera starts, and read back in
     * onActivityResult; a screen rebuilt meanwhile takes it from the saved state.
     */
    private lateinit var photoFile: File
    /**
     * Stays null until a capture for the matching image view succeeds; submit refuses while either
     * slot is null.
     */
    private var file1: File? = null
    private var file2: File? = null
    /**
     * Set by the tapped view's listener before capture, so onActivityResult knows which slot the
     * new photo fills.
     */
    private lateinit var selectedImageView: ImageView
    private val permissions = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan_task)
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(android.Manifest.permission.READ_PHONE_STATE)
        permissions.add(android.Manifest.permission.CAMERA)
        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Worked case: if only CAMERA is already granted, the other five permissions are kept, in
        // list order.
        permissionsToRequest = permissionsToRequest(permissions)

        this.alertDialog = AlertDialog.Builder(this)
            .setTitle("Permission Declined")
            .setCancelable(false)
            .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
            .setPositiveButton("Tutup") { dialog, i ->
                dialog.dismiss()
                // System.exit ends the whole process, not just this activity.
                System.exit(0)
            }
        this.dialog = this.alertDialog.create()

        // This local shadows the field, so the next line copies it into the field for later use.
        var pref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)
        this.pref = pref
        // getCurrentTime formats the current time in GMT+7, not in the device zone.
        etTanggal.setText(getCurrentTime() + "")
        val userName = intent.getStringExtra("dataName")
        etUsername.setText(userName)

        val userLocation = pref.getString("userLocation", "0.0---0.0")
        Log.e("LokasiSekarang",  userLocation + " 123")
        val coordinates = userLocation.split("---")
        val location = LatLng(coordinates[0].toDouble(), coordinates[1].toDouble())
        updateAdress(location.latitude,location.longitude)

        // Uses request code 0, the same code captureImage uses, so onRequestPermissionsResult
        // treats both requests alike.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                0
            )
        }

        // The token and access id are read once here. The submit lambda captures them, so later
        // preference changes are not seen until the activity is recreated.
        val token = pref.getString("api_token", "")
        val accessId = pref.getInt("access_id", 0)

        // The checks run in a fixed order, and only the first failing one shows its message; a
        // request is sent only when all of them pass.
        btnSubmit.setOnClickListener {
            if (etInfoKejadian.text.toString().length == 0) {
                this.displayMessage(this, "Mohon isi info kejadian terlebih dahulu!")
            }
            else if (file1 == null || file2 == null) {
                this.displayMessage(this, "Mohon mengisi foto terlebih dahulu!")
            }
            else {
                if (token != null && token != "") {
                    if (accessId == 0) {
                        this.displayMessage(this, "Akses Id kosong")
                    } else {
                        if (userName != null && userName != "") {
                            // Only failures thrown while laporTask builds the request land here,
                            // such as decoding or scaling. Server errors come back through its
                            // error callback instead.
                            try {
                                laporTask(token, userName, accessId, etInfoKejadian.text.toString(), file1!!, file2!!)
                            } catch (ex: Exception) {
                                Log.e("errorMessage", ex.message + "")
                            }
                        } else {
                            this.displayMessage(this, "Username kosong")
                        }
                    }
                } else {
                    this.displayMessage(this, "Token kosong silahkan login ulang")
                }
            }
        }

        // Both photo views share this logic and differ only in selectedImageView. API 21 and above
        // use a FileProvider content URI; older versions hand the camera a plain file URI.
        imageview_foto1.setOnClickListener {
            selectedImageView = imageview_foto1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                captureImage()
            } else {
                captureImageWithFileUri()
            }
        }
        imageview_foto2.setOnClickListener {
            selectedImageView = imageview_foto2

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                captureImage()
            } else {
                captureImageWithFileUri()
            }
        }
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

    /**
     * Asks the user to confirm. On "Ya" it stops GPSService, closes this task's activities and
     * starts LoginActivity in a fresh task; "Tidak" only dismisses the dialog.
     */
    fun showDialogExpired() {
        AlertDialog.Builder(this)
            .setTitle("Expired Session")
            .setCancelable(false)
            .setMessage("Session telah habis, harap lakukan login ulang")
            .setPositiveButton("Ya") { dialog, i ->
                dialog.dismiss()
                val intent = Intent(this, LoginActivity::class.java)
                stopService(Intent(this, GPSService::class.java))
                pref!!.edit().putBoolean("login_status", false).commit()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // finishAffinity closes this activity and the ones below it in the task before the
                // login screen starts.
                ActivityCompat.finishAffinity(this)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Tidak") { dialog, i ->
                dialog.dismiss()
            }
            .show()
    }


    override fun onResume() {
        super.onResume()
        if (!isRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime requests exist only from API 23 on, and an empty list is never sent.
                if (permissionsToRequest!!.size > 0) {
                    requestPermissions(permissionsToRequest!!.toTypedArray(), 100)
                }
            }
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

    /**
     * Below API 23, permissions are granted at install time, so each one counts as held.
     */
    private fun hasPermission(permission: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED else true
    }
    /**
     * Returns a new bitmap of the whole source rotated clockwise by angle, with filtering on.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * If createPublicImageFile returns null, the !! throws, and the catch below shows the camera
     * message instead of starting the camera.
     */
    private fun captureImageWithFileUri() {
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoFile = this.createPublicImageFile()!!
            if (photoFile != null) {
                displayMessage(baseContext, photoFile.getAbsolutePath())
                Log.i("CapturePath", photoFile.getAbsolutePath())

                val photoURI = Uri.fromFile(photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST)
            }
        } catch (e: Exception) {
            displayMessage(baseContext, "Camera is not available." + e.toString())
        }

    }

    /*
* Capturing Camera Image will lauch camera app requrest image capture
*/
    private fun captureImage() {
        // If the camera is not allowed, this only asks for permission and returns; the user has to
        // tap the image again after granting it.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                0
            )
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no app can handle the capture intent.
            if (takePictureIntent.resolveActivity(packageManager) != null) {

                // Create the File where the photo should go
                try {
                    // createTempFile can throw IOException, which the catch below turns into a
                    // toast.
                    photoFile = createImageFile()
                    // Continue only if the File was successfully created

                    if (photoFile != null) {
                        // The authority string must match a FileProvider declared with that
                        // authority, otherwise getUriForFile throws, and the catch below reports
                        // it.
                        val photoURI = FileProvider.getUriForFile(
                            this,
                            "com.example.calvinsantoso.policetrackingdummy.fileprovider",
                            photoFile
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST)
                    }
                } catch (ex: Exception) {
                    displayMessage(baseContext, "Capture Image Bug: " + ex.message)
                }
            } else {
                displayMessage(baseContext, "Nullll")
            }
        }
    }

    /**
     * Receiving activity result method will be called after closing the camera
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled capture or any other request code goes to the else branch, and neither file
        // slot changes.
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            val myBitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
            val filePath = photoFile.absolutePath
            val ei = ExifInterface(filePath)
            // The EXIF orientation tag maps to a clockwise angle: ROTATE_90 gives 90 degrees.
            // NORMAL, undefined and any other value rotate by 0.
            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            val rotatedBitmap: Bitmap
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap =
                    rotateImage(myBitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap =
                    rotateImage(myBitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap =
                    rotateImage(myBitmap, 270f)
                ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap =
                    rotateImage(myBitmap, 0f)
                else -> rotatedBitmap =
                    rotateImage(myBitmap, 0f)
            }

            // The upright image is scaled so its longer side is 1000 px and written back over
            // photoFile as PNG. PNG is lossless, so the quality value 100 has no effect.
            var bytes = ByteArrayOutputStream()
            var maxSize = 1000
            var scaledBitmap = scaleDown(rotatedBitmap, maxSize.toFloat(), false)
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)

            try {
                val fo = FileOutputStream(photoFile)
                fo.write(bytes.toByteArray())
                fo.flush()
                fo.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            selectedImageView.setImageBitmap(rotatedBitmap)

            // This is a reference comparison with the view that started the capture, so exactly
            // one slot gets photoFile.
            if (selectedImageView == imageview_foto1) {
                file1 = photoFile
            }
            if (selectedImageView == imageview_foto2) {
                file2 = photoFile
            }

        } else {

            // Image capture failed, advise user

            displayMessage(baseContext, "Request cancelled or something went wrong.")
        }
    }

    /**
     * Returns a path in the public Pictures/Jatanras folder without creating the file; the camera
     * app writes it. The name has one-second precision, so two captures in the same second get the
     * same path. It returns null when the folder cannot be created.
     */
    private fun createPublicImageFile(): File? {
        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), IMAGE_DIRECTORY_NAME
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                displayMessage(baseContext, "Unable to create directory.")
                return null
            }
        }
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())
        return File(
            mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpg"
        )
    }

    /**
     * Creates an empty file in the app's own external Pictures folder right away. createTempFile
     * adds random characters to the "JPEG_<timestamp>_" prefix, so each call gets a unique name.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, /* prefix */ ".jpg", /* suffix */ storageDir /* directory */
        )

        mCurrentPhotoPath = image.getAbsolutePath()
        return image
    }

    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Results for request codes 0 and 100 both arrive here. Any denied entry shows the dialog; an
     * interrupted request delivers no results and shows nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 0 && grantResults.size != 0 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
            val permissionResult2 = grantResults.get(1)
        }

        isRequested = true
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // The dialog is shown only if it is not already visible and the activity is not
            // finishing, because showing a window for a finishing activity fails.
            if (!dialog.isShowing && !this.isFinishing) {
                dialog.show()
            }
        }
    }


    /**
     * TextUtils.isDigitsOnly checks every character with Character.isDigit.
     */
    private fun checkIsDigit(value: String): Boolean {
        return TextUtils.isDigitsOnly(value)
    }

    /**
     * Reverse-geocodes the point and asks for at most one result. A geocoder failure or an empty
     * list leaves address unchanged, and the GPS toast is shown instead of filling etAlamat.
     */
    fun updateAdress(lat: Double, lng: Double) {
        val geocoder = Geocoder(this, Locale.getDefault())
        var addresses: List<Address> = ArrayList<Address>()
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1)
        } catch (ex: Exception) {
            Log.e("errorMessage", ex.message + " 121")
        }
        try {
            // On an empty list, indexing [0] throws; the catch absorbs it, and address keeps its
            // previous value.
            this.address = addresses[0].getAddressLine(0)
        } catch (ex: Exception) {
            Log.e("errorMessage", ex.message + " 121")
        }
        if (this.address.length == 0) {
            Toast.makeText(this, "GPS mati", Toast.LENGTH_SHORT).show()
        } else {
            etAlamat.setText(this.address)
        }
    }

    /**
     * The offset is fixed at GMT+7, so an instant shown as 03:00 in UTC comes out as "...
     * 10:00:00".
     */
    private fun getCurrentTime(): String? {
        val now = Date()
        val strDateFormat = "yyyy-MM-dd HH:mm:ss"

        val dateFormat = SimpleDateFormat(strDateFormat)
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+7")
        return dateFormat.format(now)
    }

    /**
     * Each file is decoded, scaled so its longer side is 1000 px, and re-encoded as JPEG at
     * quality 100. It then goes as parts "foto1" and "foto2" under the file's name, next to the
     * text parts for username, access id and description. RestApiCall.start takes a success lambda
     * and an error lambda.
     */
    private fun laporTask(token: String, username: String, accessId: Int, ket: String, file1: File, file2: File) {
        val outStream = ByteArrayOutputStream()
        var bmp = BitmapFactory.decodeFile(file1.absolutePath)
        val maxSize = 1000
        var bmpScaled = scaleDown(bmp, maxSize.toFloat(), false)
        bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, outStream)

        // The image bytes come from the re-encoded bitmap, not from the bytes stored in the file.
        val reqFile =
            RequestBody.create(MediaType.parse("image/*"), outStream.toByteArray() )
        var body1 = MultipartBody.Part.createFormData("foto1", file1.name, reqFile)

        val outStream2 = ByteArrayOutputStream()
        bmp = BitmapFactory.decodeFile(file2.absolutePath)
        bmpScaled = scaleDown(bmp, maxSize.toFloat(), false)
        bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, outStream2)
        val reqFile2 =
            RequestBody.create(MediaType.parse("image/*"), outStream2.toByteArray())
        var body2 = MultipartBody.Part.createFormData("foto2", file2.name, reqFile2)

        // Plain values are sent as separate text parts, with accessId turned into its decimal
        // string.
        val bodyAccessId = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            accessId.toString()
        )
        val bodyUsername = RequestBody.create(MediaType.parse("multipart/form-data"), username)

        val bodyKet = RequestBody.create(MediaType.parse("multipart/form-data"), ket)
        Log.e("datadataINI", username + " --- " + accessId)
        val doneTask = RestApi.JATANRAS.create(Task::class.java)
        val doneTaskCallObservable =
            doneTask.doneTask(token, bodyUsername, bodyAccessId, bodyKet, body1, body2 )
        val doneTaskApiCall = RestApiCall<CommandResponse>(doneTaskCallObservable)
        doneTaskApiCall.start(
            { response ->
                var intent = Intent(this, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the current task, so Back does not
                // return to the submitted form.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

            },
            { throwable, response ->
                run {
                    // On failure the form stays open with its inputs, and the response text is
                    // shown as a toast.
                    Toast.makeText(this, response, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Keeps the aspect ratio and fits the longer side to maxImageSize, scaling small images up as
     * well. 4000x3000 gives a ratio of min(0.25, 0.333) = 0.25, so 1000x750. 500x400 gives a ratio
     * of 2, so 1000x800. With filter false, no smoothing is applied.
     */
    fun scaleDown(realImage: Bitmap, maxImageSize: Float, filter: Boolean): Bitmap {
        val ratio = Math.min(
            maxImageSize / realImage.width,
            maxImageSize / realImage.height
        )
        val width = Math.round(ratio * realImage.width)
        val height = Math.round(ratio * realImage.height)
        return Bitmap.createScaledBitmap(
            realImage, width,
            height, filter
        )
    }
}
