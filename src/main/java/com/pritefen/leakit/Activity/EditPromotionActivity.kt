/*
 * Lets the user edit an existing promotion: it loads the saved promotion fields from shared
 * preferences into a form, lets the user replace the picture from the camera or gallery, and sends
 * the changes as a multipart request. initView fills the form and wires the buttons. The browse
 * button asks for permissions through TedPermission, whose grant callback opens selectImage. The
 * chosen intent comes back to onActivityResult, which compresses the image into fileF and previews
 * it. On submit, fileF decides between editPromotion and editPromotionWithOutFile. A "success"
 * status sends a local broadcast and shows a dialog that closes the activity.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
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
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.developers.imagezipper.ImageZipper
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.PROMO_DETAILS
import com.pritefen.leakit.Constants.Constant.PROMO_EXPIRY
import com.pritefen.leakit.Constants.Constant.PROMO_HUB_ID
import com.pritefen.leakit.Constants.Constant.PROMO_ID
import com.pritefen.leakit.Constants.Constant.PROMO_IMAGE
import com.pritefen.leakit.Constants.Constant.PROMO_IMAGE_THUM
import com.pritefen.leakit.Constants.Constant.PROMO_START_TIME
import com.pritefen.leakit.Constants.Constant.PROMO_STATUS
import com.pritefen.leakit.Constants.Constant.PROMO_TITLE
import com.pritefen.leakit.Constants.Constant.PROMO_USER_ID
import com.pritefen.leakit.Constants.Constant.SHARE_PROMO_DETAILS
import com.pritefen.leakit.Helper.RestInterface
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_edit_promotion.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that also receives EasyPermissions callbacks; its fields carry state between the image
 * pick, the form and the submit button, so a picked image survives until the next submit.
 */
class EditPromotionActivity :BaseActivity(),EasyPermissions.PermissionCallbacks {
    /**
     * Starts at the current time; the date listener in initView writes the picked year, month and
     * day into it, and updateDateInView formats it.
     */
    var cal = Calendar.getInstance()
    private var date : Date? = null
    /**
     * Request codes passed to startActivityForResult in selectImage and matched in
     * onActivityResult to tell a camera result from a gallery result.
     */
    private val PICK_IMAGE_CAMERA:Int =1
    private val PICK_IMAGE_GALLERY:Int = 2
    /**
     * Written by showHours as the picker's index, not the hour count: choosing "48" gives index 2,
     * so this becomes "2" while hourTextView shows "48 Hours".
     */
    private var setHour: String = "24"
    private var hubId: String = ""
    /**
     * Set in initView to today's date in device-locale "MMM d, yyyy", then replaced by
     * updateDateInView with the same pattern in Locale.US.
     */
    private var currentDate: String = ""
    /**
     * Compressed image from the last successful pick; it stays null until then, and whether it is
     * null decides which edit request the submit button sends.
     */
    private var fileF : File? = null
    /**
     * Fields read in initView from the SHARE_PROMO_DETAILS preferences; promoId and promoHubId
     * must be non-empty for any request to be sent, and promoImage with promoImageThum decide
     * whether the saved thumbnail is shown.
     */
    private var promoId : String=""
    private var promoTitle : String=""
    private var promoDetails : String=""
    private var promoHubId : String=""
    private var promoUserId : String=""
    private var promoStartTime : String=""
    private var promoExpiry : String=""
    private var promoStatus: String=""
    private var promoImage : String=""
    private var promoImageThum : String=""


    /**
     * Returns true only when both the trimmed title and the trimmed description are non-empty.
     * Each blank field gets an inline error, and its message is appended to result with no
     * separator. For example, with both blank, result is errorTitleStr followed directly by
     * errorDescStr, and isAvailable is false.
     */
    private fun checkEmptyValidation(): Boolean {
        var result: String = ""
        var isAvailable: Boolean = true
        if (titleTextInputEditText.text?.trim().isNullOrEmpty()) {
            isAvailable = false
            result += getString(R.string.errorTitleStr)
            titleTextInputEditText.error = getString(R.string.errorTitleStr)
        }
        if (descEditText.text.trim().isEmpty()) {
            isAvailable = false
            result += getString(R.string.errorDescStr)
            descEditText.error = getString(R.string.errorDescStr)
        }
        // One dialog reports every failed field together, instead of one dialog per field.
        if (!isAvailable) {
            var okay: String = getString(R.string.okayStr)
            var cancel: String = getString(R.string.cancelStr)
            alertDialogBox(result, okay, cancel)
        }
        return isAvailable
    }

    /**
     * TedPermission callback used by the browse button: a grant goes on to selectImage, and a
     * denial shows a toast listing the permission names that were refused.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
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
     * Only RESULT_OK results for the two pick codes are handled; anything else, including a
     * cancelled pick, leaves fileF and the preview unchanged. Both branches end with a compressed
     * copy in fileF and a preview in uploadImageView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_CAMERA) {
            if (data != null && data.getExtras() != null) {
                try {
                    // ACTION_IMAGE_CAPTURE started without an output URI returns only a small
                    // bitmap under the "data" extra; it is written out as a JPEG at quality 100 so
                    // that ImageZipper can work on a file.
                    val bitmap = data!!.extras!!.get("data") as Bitmap?
                    val bytes = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                    // The file name comes from the current time in milliseconds plus ".jpg", so
                    // each capture gets its own file in the external storage root.
                    val destination = File(
                        Environment.getExternalStorageDirectory(),
                        System.currentTimeMillis().toString() + ".jpg"
                    )
                    destination.createNewFile()
                    val fo = FileOutputStream(destination)
                    fo.write(bytes.toByteArray())
                    fo.close()
                    // ImageZipper re-encodes the file at quality 100 and caps it at 200 by 200
                    // pixels; the returned file, not destination, becomes the upload.
                    fileF = ImageZipper(this).setQuality(100).setMaxWidth(200).setMaxHeight(200)
                        .compressToFile(destination)
                    setImagePost(File(fileF.toString()))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_GALLERY) {
            if (data != null) {
                try {
                    val selectedImage = data!!.data
                    // Turns the picked content URI into a filesystem path by reading the
                    // MediaStore DATA column from the first cursor row, because ImageZipper and
                    // the upload both need a File.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor =
                        contentResolver.query(selectedImage, filePathColumn, null, null, null)
                    cursor?.moveToFirst()
                    val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                    val picturePath: String? = cursor?.getString(columnIndex!!)
                    cursor?.close()
                    // A null cursor, a missing column value or a path that no longer exists on
                    // disk all end in the invalid-file toast, and fileF keeps its earlier value.
                    if (picturePath != null && File(picturePath).exists()) {
                        fileF =
                            ImageZipper(this).setQuality(100).setMaxWidth(200).setMaxHeight(200)
                                .compressToFile(File(picturePath))
                        setImagePost(File(fileF.toString()))
                        try {
                            // Loads the same compressed file into uploadImageView again, right
                            // after setImagePost; any exception from this load is swallowed, so a
                            // failure here leaves the preview from setImagePost in place.
                            Glide.with(this as FragmentActivity).load(
                                EditPromotionActivity@ this.fileF.toString()
                            ).placeholder(R.drawable.ic_placeholder).into(uploadImageView)
                        } catch (e: Exception) {
                        }
                    } else {
                        Toast.makeText(
                            this@EditPromotionActivity,
                            "This is invalid file, please choose another file. ",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Passes the system result on to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Granting through EasyPermissions starts nothing here; the picker opens only through
     * permissionlistener.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        val perm = Manifest.permission.READ_EXTERNAL_STORAGE
        EasyPermissions.hasPermissions(this, perm)
    }

    /**
     * A denial is only logged; the form stays as it was.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("AddPromotion:", "User has denied requested permission")
    }

    /**
     * Loads the given file path as a bitmap into uploadImageView, with the placeholder shown while
     * it loads. The parameter hides the fileF field, so the caller decides which file is shown.
     */
    private fun setImagePost(fileF: File) {
        Glide.with(this as FragmentActivity)
            .asBitmap()
            .load(fileF.toString())
            .placeholder(R.drawable.ic_placeholder)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its default handling, which puts the
                    // bitmap into the target.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false also lets Glide handle the failure itself, so the view keeps
                    // its placeholder.
                    return false
                }
            })
            .into(uploadImageView)
    }

    /**
     * Checks CAMERA through PackageManager for this package, even when TedPermission has just
     * granted it, and only then offers the three-option list. Any exception while building or
     * showing the dialog shows the same camera-permission toast.
     */
    private fun selectImage() {
        try {
            var pm = packageManager
            var hasPerm =
                pm.checkPermission(Manifest.permission.CAMERA, packageName)
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {

                val options = arrayOf<CharSequence>(
                    "TAKE PHOTO",
                    "OPEN GALLERY",
                    "CANCEL"
                )
                var builder:AlertDialog.Builder =  AlertDialog.Builder(this)
                builder.setItems(options,object :DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface, item: Int) {
                        // The choice is matched by its label text, so renaming an entry in options
                        // also needs the same change in these comparisons.
                        if (options[item].equals("TAKE PHOTO")) {
                            dialog.dismiss()
                            val takePictureIntent:Intent =  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA)
                        } else if (options[item].equals("OPEN GALLERY")) {
                            dialog.dismiss()
                            // The gallery pick queries EXTERNAL_CONTENT_URI, so images in
                            // external storage are offered.
                            val pickPhoto:Intent =  Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY)
                        } else if (options[item].equals("CANCEL")) {
                            dialog.dismiss()
                        }
                    }

                })
                builder.show()
            } else {
                Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_promotion)

        initView()

    }
    /**
     * Must run after setContentView, because it fills and wires the synthetic view references; the
     * stored values are read before any view is touched.
     */
    private fun initView(){
        promoId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_ID
        )

        promoTitle = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_TITLE
        )
        promoDetails = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_DETAILS
        )
        promoHubId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_HUB_ID
        )

        promoUserId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_USER_ID
        )

        promoStartTime = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_START_TIME
        )

        promoExpiry = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_EXPIRY
        )

        promoStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_STATUS
        )
        promoImage = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_IMAGE
        )
        promoImageThum = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this,
            SHARE_PROMO_DETAILS,
            PROMO_IMAGE_THUM
        )

        // Both URLs must be non-empty, even though only the thumbnail is loaded; any Glide
        // exception is swallowed, and the view keeps its layout image.
        if (promoImageThum.length > 0 && promoImage.length > 0) {
            try {
                Glide.with(this as FragmentActivity).asBitmap()
                    .load(promoImageThum).placeholder(R.drawable.ic_placeholder).
                    listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    }).into(uploadImageView)
            } catch (e: Exception) {
            }
        }
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        currentDate =  dateFormat.format(Date()).toString()
        // The stored values are shown as they are; for the expiry, a stored "48" shows as "48
        // Hours".
        dateTextView?.setText(promoStartTime.toString())
        descEditText?.setText(promoDetails.toString())
        titleTextInputEditText?.setText(promoTitle.toString())
        hourTextView?.setText(promoExpiry.toString() + " Hours")

        browseImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Asks for storage read, storage write and camera together; TedPermission shows
                // tedPermissionAlertMsgStr when they are refused and reports the result to
                // permissionlistener.
                TedPermission.with(this@EditPromotionActivity)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                    .setPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA).check()
            }

        })
        // Both back controls only finish the activity; nothing entered is saved or sent.
        backImageView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })

        backTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })
        // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored unchanged; after
        // the three fields are set, updateDateInView refreshes the text and currentDate.
        val date: DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    updateDateInView()
                }
            }
        // The trimmed title and description are read before validation. A request is sent only
        // when checkEmptyValidation passes and both promoHubId and promoId are non-empty. When an
        // id is empty the click ends silently, with no dialog or toast.
        addPromotionLinearLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                var promo_title: String = titleTextInputEditText?.text?.trim().toString()
                var promo_desc: String = descEditText?.text?.trim().toString()
                // A newly picked image is sent with the edit; without one, the request carries
                // only the text fields.
                if (fileF !=null) {
                    if(checkEmptyValidation()){
                        if(promoHubId.toString() != null && promoHubId.toString().length > 0){
                            if(promoId.toString() != null && promoId.toString().length > 0)
                                editPromotion(accessToken(),fileF,promo_title,promo_desc ,promoHubId.toString(),promoId.toString())
                        }
                    }
                }else if(fileF ==null){
                    if(checkEmptyValidation()) {
                        if(promoHubId != null && promoHubId.toString().length > 0){
                            if(promoId != null && promoId.toString().length > 0)
                                editPromotionWithOutFile(accessToken(),promo_title,promo_desc ,promoHubId.toString(),promoId.toString())

                        }
                    }
                }
            }

        })
    }

    /**
     * Parses an English "MMM d, yyyy" string and reformats it as "E, d MMM yyyy HH:mm:ss Z" in the
     * device locale and time zone. The input has no time, so the result always shows 00:00:00 and
     * the device's offset; input that does not match the pattern makes parse throw a
     * ParseException.
     */
    fun convertDate(currentDateStr: String): String {
        val sdf = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
        val date = sdf.parse(currentDateStr)
        val sdf1 = SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z")
        val currentDate = sdf1.format(date).toString()
        println(currentDate)
        return currentDate
    }
    /**
     * Sends each text field as its own form-data part and the image as the "promoFiles" part under
     * its file name. The call is queued asynchronously; the progress dialog shown here is hidden
     * in onResponse or onFailure. The caller passes fileF only after checking that it is not null.
     */
    fun editPromotion(accessToken:String?,hubFiles:File?,title:String?,details:String? ,hubId:String?,promoId:String?) {
        showProgressDialog()
        val retrofit: RestInterface = RetrofitUtil.retrofit(BASE_URL)
        val fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), hubFiles)
        val promo_name = RequestBody.create(MediaType.parse("multipart/form-data"), title)

        val promo_hubId = RequestBody.create(MediaType.parse("multipart/form-data"), hubId)
        val promo_description = RequestBody.create(MediaType.parse("multipart/form-data"), details)
        val promoIdId = RequestBody.create(MediaType.parse("multipart/form-data"), promoId)

        val part = MultipartBody.Part.createFormData(
                                                    "promoFiles", hubFiles?.name,fileReqBody)

        // Uses the EditPromotion overload that takes a file part; editPromotionWithOutFile calls
        // the one without it.
        var call: Call<ResponseBody>? = retrofit.EditPromotion(
            accessToken,
            part,
            promo_name, promo_description, promo_hubId,promoIdId
        )
        if (call != null) {
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    callbackCall: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The progress dialog is hidden for every response. A non-2xx response, or a
                    // status other than "success" or "fail", shows no message.
                    hideProgressDialog()
                    if (response.isSuccessful()) {
                        try {
                            // A 2xx reply with no body fails on the not-null assertion, and the
                            // outer catch swallows it, so nothing is shown.
                            var responseObj: String = response.body()!!.string()
                            Log.e("Response", responseObj.toString())
                            var jsonObject: JSONObject = JSONObject(responseObj)
                            // optString returns "" when "status" is absent, so such a reply
                            // matches neither branch and shows nothing.
                            if (jsonObject.optString("status").equals("success")) {
                                // The local broadcast reaches only receivers registered in this
                                // app for the "Share-Hub-promo-create" action, so other screens
                                // can reload their promotions.
                                val intent = Intent("Share-Hub-promo-create")
                                intent.setAction("Share-Hub-promo-create")
                                intent.putExtra("Share-Hub-promo-create", "Share-Hub-promo-create")
                                LocalBroadcastManager.getInstance(this@EditPromotionActivity)
                                    .sendBroadcast(intent)
                                // The success dialog finishes this activity on either button,
                                // which returns the user to the previous screen.
                                alertDialogBoxMessage(getString(R.string.promotionUpdatedSuccessfullyStr),getString(R.string.okayStr), getString(R.string.cancelStr))
                                hideProgressDialog()
                            } else if (jsonObject.optString("status").equals("fail")){
                                try {
                                    hideProgressDialog()
                                    // Each error's "msg" opens its own dialog, so two errors open
                                    // two stacked dialogs. When "errors" is absent, optJSONArray
                                    // gives null, the assignment to a non-null JSONArray throws,
                                    // and the generic catch shows nothing.
                                    var jsonArray:JSONArray = jsonObject.optJSONArray("errors")
                                    for(i in 0 until jsonArray.length()){
                                        var jsonOjectD :JSONObject = jsonArray.optJSONObject(i)
                                        var errorMessage: String = jsonOjectD.optString("msg")
                                        alertDialogBox(errorMessage.toString(), getString(R.string.okayStr), getString(R.string.cancelStr))
                                    }
                                    hideProgressDialog()
                                }catch (e: JSONException) {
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
                    }
                }

                // A network failure hides the progress dialog and shows a toast.
                override fun onFailure(callbackCall: Call<ResponseBody>, t: Throwable) {
                    hideProgressDialog()
                    t.printStackTrace()
                    try {
                        // RetrofitError turns the throwable into text; an exception while doing so
                        // is swallowed, and then no toast appears.
                        var errMsg = RetrofitError.showErrorMessage(t)
                        Toast.makeText(this@EditPromotionActivity, errMsg.toString(), Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Exception) {
                    }
                }

            })
        }
    }
    /**
     * Same flow as editPromotion without the image part, so the request changes only the text
     * fields; its response handling is a copy, and a change to one usually needs the same change
     * in the other.
     */
    fun editPromotionWithOutFile(accessToken:String?,title:String?,details:String?,hubId:String?,promoId:String?) {
        showProgressDialog()
        val retrofit: RestInterface = RetrofitUtil.retrofit(BASE_URL)
        val promo_name = RequestBody.create(MediaType.parse("multipart/form-data"), title)

        val promo_hubId = RequestBody.create(MediaType.parse("multipart/form-data"), hubId)
        val promo_description = RequestBody.create(MediaType.parse("multipart/form-data"), details)
        val promoIdId = RequestBody.create(MediaType.parse("multipart/form-data"), promoId)

        // The overload without a Part is chosen here; its arguments must stay in the same order as
        // in editPromotion, minus the file.
        var call: Call<ResponseBody>? = retrofit.EditPromotion(
            accessToken,
            promo_name, promo_description, promo_hubId,promoIdId
        )
        if (call != null) {
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    callbackCall: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful()) {
                        try {
                            var responseObj: String = response.body()!!.string()
                            Log.e("Response", responseObj.toString())
                            var jsonObject: JSONObject = JSONObject(responseObj)
                            if (jsonObject.optString("status").equals("success")) {
                                val intent = Intent("Share-Hub-promo-create")
                                intent.setAction("Share-Hub-promo-create")
                                intent.putExtra("Share-Hub-promo-create", "Share-Hub-promo-create")
                                LocalBroadcastManager.getInstance(this@EditPromotionActivity)
                                    .sendBroadcast(intent)
                                alertDialogBoxMessage(getString(R.string.promotionUpdatedSuccessfullyStr),getString(R.string.okayStr), getString(R.string.cancelStr))
                                hideProgressDialog()
                            } else if (jsonObject.optString("status").equals("fail")){
                                try {
                                    hideProgressDialog()
                                    // As in editPromotion, each error message gets its own dialog,
                                    // and a missing "errors" array ends in the catch without any
                                    // message.
                                    var jsonArray:JSONArray = jsonObject.optJSONArray("errors")
                                    for(i in 0 until jsonArray.length()){
                                        var jsonOjectD :JSONObject = jsonArray.optJSONObject(i)
                                        var errorMessage: String = jsonOjectD.optString("msg")
                                        alertDialogBox(errorMessage.toString(), getString(R.string.okayStr), getString(R.string.cancelStr))
                                    }
                                    hideProgressDialog()
                                }catch (e: JSONException) {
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
                    }
                }

                // A network or conversion failure hides the progress dialog and shows
                // RetrofitError's message as a toast; the form keeps its contents, so the user can
                // submit again.
                override fun onFailure(callbackCall: Call<ResponseBody>, t: Throwable) {
                    hideProgressDialog()
                    t.printStackTrace()
                    try {
                        var errMsg = RetrofitError.showErrorMessage(t)
                        Toast.makeText(this@EditPromotionActivity, errMsg.toString(), Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Exception) {
                    }
                }

            })
        }
    }
    /**
     * Shows the message in the layout_custom_dialog view. Both buttons finish the activity, so the
     * two labels differ only in text.
     */
    protected  fun alertDialogBoxMessage(message:String,positiveMsg:String,negativeMsg:String) {
        val li = layoutInflater;
        val view:View = li.inflate(R.layout.layout_custom_dialog, null);
        val textView:TextView = view.findViewById(R.id.messageTextView);
        textView.setText(message);
        val alertDialogBuilder:AlertDialog.Builder = AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        // Back or a tap outside cannot close it, so the only way out is a button, and both buttons
        // close the screen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                this@EditPromotionActivity.finish()
            }


        })
        alertDialogBuilder.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface,  which: Int) {
                this@EditPromotionActivity.finish()
            }
        })
        var alertDialog:AlertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Formats cal with Locale.US, so month names stay English whatever the device language, and
     * stores the same string in currentDate as is shown.
     */
    private fun updateDateInView() {
        val myFormat = "MMM d, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        dateTextView?.setText(sdf.format(cal.getTime()))
        currentDate = sdf.format(cal.getTime())
    }

    /**
     * Offers 24, 48 and 72 hours through a NumberPicker whose values 1 to 3 index the displayed
     * strings; the hour count is value times 24. For example, choosing "72" gives value 3, so the
     * text reads "72 Hours" and setHour becomes "3".
     */
    fun showHours() {
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)
        val li = layoutInflater;
        val view: View = li.inflate(R.layout.hour_dialog, null);
        builder.setTitle("Set Hour");
        builder.setView(view);
        val numberPicker: NumberPicker = view.findViewById(R.id.dialog_number_picker)
        val hours: Array<String> = arrayOf("24", "48", "72")
        numberPicker.setMinValue(1)
        numberPicker.setMaxValue(hours.size)
        numberPicker.setDisplayedValues(hours)
        // Posting through a Handler on the current looper sets the start value after the current
        // work finishes, so the wheel opens on index 1, shown as "24".
        Handler().post(object : Runnable {
            override fun run() {
                numberPicker.value = 1
            }
        })
        numberPicker.setWrapSelectorWheel(true)
        // The last call wins, so the wheel does not wrap and stops at "24" and "72".
        numberPicker.setWrapSelectorWheel(false)
        // Updates setHour and hourTextView while the user scrolls, before any button is pressed.
        numberPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(numberPicker: NumberPicker, i: Int, i1: Int) {
                val value: Int = numberPicker.getValue()
                setHour = value.toString()
                hourTextView.setText((value * 24).toString() + " Hours")
            }
        })

        // Set writes the picker's current value again, so confirming without scrolling still
        // writes index 1 and "24 Hours".
        builder.setPositiveButton(
            "Set",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val value: Int = numberPicker.getValue()
                    hourTextView.setText((value * 24).toString() + " Hours")
                    setHour = value.toString()
                }
            })

        // Cancel only closes the dialog; changes already written by the scroll listener stay in
        // hourTextView and setHour.
        builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.cancel()
            }
        })
        val alertDialog: android.app.AlertDialog = builder.create()
        alertDialog.show()
    }


}
