/*
 * Collects a promotion's title, description, image, start time and duration in hours, then uploads
 * them as one multipart request. The browse button asks TedPermission for storage and camera
 * access; when that is granted, selectImage offers camera or gallery, and onActivityResult
 * compresses the chosen picture with ImageZipper into fileF and previews it with Glide. The date
 * picker writes into cal and, through updateDateInView, stores a UTC string in currentDate; the
 * hour dialog writes setHour. On submit, checkEmptyValidation must pass before addPromotion sends
 * everything, and a "success" reply shows a non-cancelable dialog whose buttons close the screen.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.developers.imagezipper.ImageZipper
import com.google.android.material.textfield.TextInputEditText
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the EasyPermissions callbacks, which receive results forwarded from
 * onRequestPermissionsResult; the image flow itself is gated by the TedPermission listener,
 * permissionlistener.
 */
class AddPromotionActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private  var  date: Date? = null
    /**
     * Holds the day picked in the date dialog. It starts at the moment the activity object is
     * built, and onDateSet changes only year, month and day, so its hour and minute stay at that
     * moment.
     */
    var cal: Calendar = Calendar.getInstance()
    /**
     * Compressed image to upload; null until a camera or gallery result succeeds, and
     * checkEmptyValidation blocks submission while it is null.
     */
    private var  fileF: File? = null
    /**
     * Request codes that let onActivityResult tell the camera launch from the gallery launch in
     * selectImage.
     */
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_IMAGE_GALLERY = 2
    /**
     * Duration sent as the expiry form field. It defaults to "24", one of the values the hour
     * picker offers, and only showHours changes it.
     */
    private var setHour = "24"
    private var hubId = ""
    /**
     * UTC timestamp string in getLocalToUTCDate's format. initView sets it to the current time,
     * and each date pick overwrites it.
     */
    var currentDate: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_promotion)
        initView()
    }

    /**
     * Formats the instant as a UTC string with milliseconds and a literal Z. Setting the
     * calendar's zone does not move the instant, so newDate equals date and only the formatter's
     * UTC zone decides the digits. For example, a local 14:30:00.000 in a UTC+05:30 zone prints
     * its time part as 09:00:00.000Z.
     */
    fun getLocalToUTCDate(date:Date): String{
        var localTimeZone: Calendar = Calendar.getInstance()
        localTimeZone.time = date;
        localTimeZone.timeZone = TimeZone.getTimeZone("UTC")
        var newDate = localTimeZone.time;
        val formater = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
        return  formater.format(newDate)
    }

    /**
     * Reads hubId, shows the current time and wires every click handler; it has to run after
     * setContentView because all of its view lookups depend on that layout.
     */
    private fun initView(){

        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_HUB_DETAILS_DATA,Constant.HUB_ID)

        // Local-time label for the user, while currentDate keeps the UTC form that feeds the
        // submitted start time.
        var dateStr = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(Date())
        currentDate = getLocalToUTCDate(Date())

        var setNowTextView = findViewById<TextView>(R.id.dateTextView)
        if (setNowTextView != null){
            setNowTextView.text = dateStr
        }

        // Each tap runs the TedPermission check for the three permissions; the outcome arrives in
        // permissionlistener, not in onActivityResult.
        val browseImageView = findViewById<Button>(R.id.browseImageView)
        browseImageView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                TedPermission.with(this@AddPromotionActivity)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        )
                        .check()
            }

        })

        var backImageView = findViewById<ImageView>(R.id.backImageView)
        backImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        var backTextView = findViewById<TextView>(R.id.backTextView)
        backTextView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        // Copies the picked day into cal and keeps its time of day. It then refreshes the visible
        // local label and stores the UTC form in currentDate through updateDateInView.
        val dateSetListener = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                findViewById<TextView>(R.id.dateTextView)?.text =
                        SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(cal.time)
                updateDateInView(getLocalToUTCDate(cal.time))
            }
        }

        var dateLinearLayout = findViewById<LinearLayout>(R.id.dateLinearLayout)
        if (dateLinearLayout != null){
            dateLinearLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The picker opens on cal's day. minDate is read from cal each time the dialog
                    // opens, so the earliest selectable day is the last one picked, which is
                    // initially today.
                    DatePickerDialog(this@AddPromotionActivity, dateSetListener,

                            // open the picker on the date held in cal
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)).apply {
                        datePicker.minDate = cal.timeInMillis
                    }.show()

                }

            })
        }

        var hoursLinearLayout = findViewById<LinearLayout>(R.id.hoursLinearLayout)
        hoursLinearLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showHours()
            }
        })

        // Submit handler: it reads the inputs, derives the start time, and only calls addPromotion
        // when validation passes.
        var addPromotionLinearLayout = findViewById<LinearLayout>(R.id.addPromotionLinearLayout)
        addPromotionLinearLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // The text is read before validation runs; checkEmptyValidation looks up the same
                // views again.
                var titleStr = findViewById<TextInputEditText>(R.id.titleTextInputEditText)?.text?.trim().toString()
                var descStr = findViewById<EditText>(R.id.descEditText)?.text?.trim().toString()
                var date = currentDate
                // The start time is built in two steps. currentDate goes through
                // getDateWithServerTimeStamp, then getDateOnly clears seconds and milliseconds.
                // The resulting Date is sent through its toString() text form, not the UTC string.
                var formattedDate = getDateOnly(getDateWithServerTimeStamp(date))
                if (checkEmptyValidation()) {
                    addPromotion(accessToken(), fileF, titleStr, descStr, hubId, formattedDate.toString(), setHour)

                }
            }
        })

    }

    /**
     * Returns the same instant with seconds and milliseconds cleared while hour and minute remain.
     * For example, 10:42:17.350 becomes 10:42:00.000.
     */
    fun getDateOnly(input: Date?): Date {
        val withTimesAtMidnight: Calendar =Calendar.getInstance()
        withTimesAtMidnight.setTime(input)
        withTimesAtMidnight.clear(Calendar.SECOND)
        withTimesAtMidnight.clear(Calendar.MILLISECOND)
        return  withTimesAtMidnight.getTime()
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string with the English locale, then reformats it with the
     * same pattern in the default locale and prints it. Input that does not match the pattern
     * throws ParseException, which is declared for Java callers.
     */
    @Throws(ParseException::class)
    fun convertDate(currentDateStr:String): String? {
        val f:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val d = f.parse(currentDateStr)
        val s = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d)
        println(s)
        return s.toString()
    }

    /**
     * Checks title, image and description and marks empty text fields with an inline error. Every
     * failure message is added to one string, so a single dialog lists all problems; messages are
     * joined with no separator. Returns false if any check fails.
     */
    private fun checkEmptyValidation():Boolean {
        var errorStr:String = ""
        var isValid = true

        // check empty title
        if (findViewById<TextInputEditText>(R.id.titleTextInputEditText).text?.trim().isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.titleTextInputEditText).error = getString(R.string.errorTitleStr)
            errorStr += getString(R.string.errorTitleStr)
            isValid = false
        }
        if (fileF == null){
            errorStr += getString(R.string.uploadImageStr)
            isValid = false
        }
        if (findViewById<EditText>(R.id.descEditText).text.trim().isNullOrEmpty()) {
            findViewById<EditText>(R.id.descEditText).error = getString(R.string.errorDescStr)
            errorStr += getString(R.string.errorDescStr)
            isValid = false
        }
        // The dialog appears only when at least one check failed; a valid form moves straight on
        // to the upload.
        if (!isValid) {
            var okayStr = getString(R.string.okayStr)
            var cancelStr = getString(R.string.cancelStr)
            alertDialogBox(errorStr, okayStr, cancelStr)
        }

        return isValid
    }

    /**
     * Handles the two launches from selectImage. In both cases a successful result ends with
     * ImageZipper shrinking the picture to at most 200x200 into fileF, followed by a preview.
     * Failures are only logged, and fileF keeps its previous value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_CAMERA && data?.extras != null) {
            if (data != null) {
                try {
                    // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail
                    // Bitmap, found in the "data" extra.
                    val bitmap = data.extras?.get("data") as Bitmap
                    val bytes = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                    // The thumbnail is first saved as a JPEG at quality 100 in external storage,
                    // named by the current epoch milliseconds so that repeated captures get
                    // different names.
                    val destination = File(Environment.getExternalStorageDirectory(), System.currentTimeMillis().toString() + ".jpg")
                    destination.createNewFile()
                    val fo = FileOutputStream(destination)
                    fo.write(bytes.toByteArray())
                    fo.close()
                    fileF = ImageZipper(this)
                        .setQuality(100)
                        .setMaxWidth(200)
                        .setMaxHeight(200).compressToFile(destination)
                    // fileF is turned into a path string and rebuilt as a File for the preview.
                    setImagePost(File(fileF.toString()))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_GALLERY && data != null) {
            try {
                val selectedImageUri = data.data
                // Asks MediaStore for the DATA column to turn the gallery URI into a filesystem
                // path that ImageZipper can read.
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                val cursor = contentResolver.query(selectedImageUri!!, projection, null, null, null)
                cursor?.moveToFirst()
                val column_index = cursor?.getColumnIndex(projection[0])
                val picturePath = cursor?.getString(column_index!!)
                cursor?.close()

                // Compresses only when a path came back and the file exists there; otherwise it
                // shows a toast and leaves fileF unchanged.
                if (picturePath != null && File(picturePath).exists()) {

                    fileF = ImageZipper(this)
                        .setQuality(100)
                        .setMaxWidth(200)
                        .setMaxHeight(200).compressToFile(File(picturePath))

                    setImagePost(File(fileF.toString()))

                    try {
                        // A second load into the same view, this time with a placeholder. Any
                        // exception it throws is ignored.
                        Glide.with(this)
                            .load(fileF.toString())
                            .placeholder(R.drawable.ic_placeholder)
                            .into(findViewById<ImageView>(R.id.uploadImageView))
                    } catch (e: Exception) {
                    }
                } else {
                    Toast.makeText(this, "This is invalid file, please choose another file. ", Toast.LENGTH_LONG)
                        .show()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }


    }

    /**
     * Passes results on to EasyPermissions so that onPermissionsGranted and onPermissionsDenied
     * get called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

     /**
      * The boolean returned by hasPermissions is not used, so a grant here has no further effect.
      */
     override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
         EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

     /**
      * Denial is only logged; the image flow depends on permissionlistener instead.
      */
     override fun onPermissionsDenied(requestCode: Int, perms:  MutableList<String>) {
         Log.d("AddPromotion:", "User has denied requested permission")
    }

    /**
     * Loads the file as a Bitmap into uploadImageView. Both listener methods return false, which
     * leaves Glide's default handling in place: the target shows the resource, or the error
     * drawable if the load fails.
     */
    private fun setImagePost(fileF:File) {

        try {
            Glide.with(this)
                .asBitmap()
                .load(fileF.toString())
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.uploadImageView))
        } catch (e: Exception) {
            Log.d("Excepion",e.message.toString())
        }

    }

    /**
     * Receives the result of the TedPermission check started from the browse button. A grant opens
     * selectImage; a denial toasts the list of denied permission names.
     */
    val permissionlistener = object : PermissionListener

    {
        override fun onPermissionGranted() {
            selectImage()
        }

         override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(
                applicationContext, "Permission Denied\n" + deniedPermissions.toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Checks CAMERA through the package manager once more before offering choices. Choices are
     * matched by their label text, so the strings in options must match those compared in onClick.
     * Each launch uses the request code that onActivityResult expects.
     */
    private fun selectImage() {
        try {
            if (getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                val options = arrayOf<CharSequence>("TAKE PHOTO", "OPEN GALLERY", "CANCEL")
                val builder = AlertDialog.Builder(this)
                builder.setItems(options, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, item: Int) {
                        if (options[item] == "TAKE PHOTO") {
                            dialog.dismiss()
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA)
                        } else if (options[item] == "OPEN GALLERY") {
                            dialog.dismiss()
                            val pickPhoto = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY)
                        } else if (options[item] == "CANCEL") {
                            dialog.dismiss()
                        }
                    }
                })
                builder.show()
            } else Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }

    }

    /**
     * Builds a multipart request. Each text value becomes its own part with a multipart/form-data
     * media type. The image becomes the "promoFiles" part, named after the file, and deviceType is
     * fixed as "A". The progress dialog shown here is hidden inside the callback.
     */
    fun addPromotion(accessToken: String?, hubFiles: File?, title: String?, details: String?, hubId: String?, startTime: String?, expiry: String?) {
        showProgressDialog()

        val ri = RetrofitUtil.retrofit(Constant.BASE_URL)
        // The only caller in this class passes fileF after checkEmptyValidation, so hubFiles is
        // non-null on that path.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), hubFiles)
        val titleStr = RequestBody.create(MediaType.parse("multipart/form-data"), title)
        val detailsStr = RequestBody.create(MediaType.parse("multipart/form-data"), details)
        val hubIdStr = RequestBody.create(MediaType.parse("multipart/form-data"), hubId)
        val startTimeStr = RequestBody.create(MediaType.parse("multipart/form-data"), startTime)
        val expiryStr = RequestBody.create(MediaType.parse("multipart/form-data"), expiry)
        val deviceType = RequestBody.create(MediaType.parse("multipart/form-data"), "A")
        val body = MultipartBody.Part.createFormData("promoFiles", hubFiles?.name, requestFile)
        // The token is passed as the first argument of AddPromotion; the call is queued only when
        // that method returns a non-null Call.
        var call = ri.AddPromotion(accessToken, body, titleStr, detailsStr, hubIdStr, startTimeStr, expiryStr, deviceType)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A 2xx status alone is not enough: the JSON "status" field decides between the
                // success and fail branches, and any other value takes neither.
                if (response.isSuccessful) {
                    try {

                        // The body stream can be read only once, so its text is kept in res for
                        // logging and parsing.
                        val res = response.body()!!.string()
                        Log.e("Response", res)
                        var jsonObj = JSONObject(res)
                        var statusStr = jsonObj.optString("status")
                        // On success it shows the closing dialog and sends a local broadcast named
                        // "Share-Hub-promo-create", so a receiver registered for that action
                        // elsewhere in the app can refresh. The action and the extra carry the
                        // same text.
                        if (statusStr.equals("success")) {
                            alertDialogBoxMessage(getString(R.string.promotionAddedSuccessfullyStr), getString(R.string.okayStr), getString(R.string.cancelStr))
                            hideProgressDialog()
                            val intent = Intent("Share-Hub-promo-create")
                            intent.setAction("Share-Hub-promo-create")
                            intent.putExtra("Share-Hub-promo-create", "Share-Hub-promo-create")
                            LocalBroadcastManager.getInstance(this@AddPromotionActivity).sendBroadcast(intent)
                        } else if (statusStr.equals("fail")) {
                            try {
                                hideProgressDialog()
                                val jsonArray = jsonObj.optJSONArray("errors")
                                val j = jsonArray.length()
                                for (i in 0 until j) {
                                    val jsonObjct = jsonArray.optJSONObject(i)
                                    var msg = jsonObjct.optString("msg")
                                    alertDialogBox(msg, "Okay", "Cancel")
                                }
                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // For a non-2xx status, the dialog shows the HTTP reason phrase from
                    // response.message().
                    hideProgressDialog()
                    alertDialogBox(response.message(), "Okay", "Cancel")
                }
            }

            // Runs when no HTTP response arrives or the call fails; RetrofitError turns the
            // Throwable into the toast text, and errors while showing it are ignored.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    var errorStr = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@AddPromotionActivity, errorStr.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {

                }

            }
        })

    }

    /**
     * A non-cancelable dialog whose two buttons both call finish(), so after a successful upload
     * the screen closes whichever button the user taps.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.layout_custom_dialog, null)
        val textMsg = view.findViewById(R.id.messageTextView) as TextView
        textMsg.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(false)

        builder.setNegativeButton(negativeMsg) { dialog, which ->
            finish()
        }
        builder.setPositiveButton(positiveMsg) { dialogInterface: DialogInterface, i: Int ->
            finish()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Only stores the UTC string; the visible date label is set separately in onDateSet.
     */
    private fun updateDateInView(dateTimeStr:String) {
        currentDate = dateTimeStr
    }
    
     /**
      * Picker positions 1 to 15 map to data[pos - 1], so position 13 gives "24". Scrolling applies
      * the value to setHour and hourTextView at once, and Set applies the current position again.
      * Cancel only dismisses, so a value the user scrolled to before cancelling stays in effect.
      */
     fun showHours(){
        val builder = android.app.AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.hour_dialog, null)
        builder.setTitle("Set Hour")
        builder.setView(dialogLayout)
        val numberPicker = dialogLayout.findViewById<View>(R.id.dialog_number_picker) as NumberPicker
        val data = arrayOf(
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "24",
            "48",
            "72"
        )
        // The range starts at 1 rather than 0 to match the pos - 1 indexing, and maxValue equals
        // data.size so every label has a position.
        numberPicker.minValue = 1
        numberPicker.maxValue = data.size
        numberPicker.displayedValues = data
        // Handler() binds to the current thread's looper, so the redraw runs after the current
        // layout pass and shows the displayed labels.
        Handler().post(Runnable { numberPicker.invalidate() })
        numberPicker.wrapSelectorWheel = true
        // This assignment is the one that takes effect: the wheel stops at "1" and "72" instead of
        // wrapping around.
        numberPicker.wrapSelectorWheel = false
        numberPicker.setOnValueChangedListener(object: NumberPicker.OnValueChangeListener{
            override fun onValueChange(numberPicker: NumberPicker, i: Int, i1: Int) {
                val pos: Int = numberPicker.getValue()
                try {
                    setHour = data[pos - 1]
                    findViewById<TextView>(R.id.hourTextView).text = "${data[pos - 1]} Hours"
                }catch (e:ArrayIndexOutOfBoundsException){

                }
            }
        })
        builder.setPositiveButton("Set", object: DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                val pos: Int = numberPicker.getValue()
                try {
                    findViewById<TextView>(R.id.hourTextView).text = "${data[pos - 1]} Hours"
                    setHour = data[pos - 1]
                }catch (e:ArrayIndexOutOfBoundsException){

                }
            }
        })
        
        builder.setNegativeButton("Cancel", object: DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
            }
        })
        var alertDialog: android.app.AlertDialog = builder.create()

        alertDialog.show()
    }
}
