/*
 * Sends the request that anchors a post, shows a full-screen dialog, and holds the views of the
 * post item. createAnchors queues an asynchronous Retrofit call and returns at once. When the
 * server reports success, its callback sets anchorStatus on the first list item, swaps the icon
 * and rebinds the adapter. Server messages, server errors and network failures are shown as toasts
 * through the adapter's context. TopVH looks up every child view once, when it is built, so
 * binding code can reuse the references without searching the view tree again.
 */
package com.pritefen.leakit.Adapter

import android.app.DialogFragment
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView
import me.relex.circleindicator.CircleIndicator
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// This file shows part of the class LeaksDetailsAdapter: the anchor creation request,
// a full-screen dialog fragment, a click-handling holder and a holder that binds post views.
// Member used here and declared in other parts:
//   val context: Activity
class LeaksDetailsAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * The result is never returned; it arrives later in the callback below, where the UI changes
     * are made.
     */
    fun createAnchors(
        accessToken: String?,
        leakId : String?,
        anchorsName: String?,
        position: Int,
        anchorsImageView: ImageView,
        parentPostFeedArrayList: ArrayList<PostDetailsModel>?
    ){
        // enqueue runs the request off the calling thread and delivers onResponse or onFailure
        // later, so this method finishes before the server replies.
        RetrofitUtil.retrofit(Constant.BASE_URL).CreateAnchors(accessToken, leakId, anchorsName)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Non-2xx responses fall through with no toast and no state change.
                    if (response.isSuccessful) {
                        try {
                            // The body can be read only once, so it is turned into a string a
                            // single time here. A null body makes !! throw, and the generic catch
                            // below absorbs it.
                            val resource = response.body()!!.string()
                            Log.e("Response", resource)
                            val jsonObject = JSONObject(resource)

                            // Only "success" and "fail" are handled. Any other status, or a
                            // missing one, leaves the UI unchanged.
                            if (jsonObject.optString("status").equals("success")) {

                                // optJSONArray returns null when "message" is absent. length()
                                // then throws, the outer catch absorbs it, and the anchor state
                                // below is not updated.
                                val jsonArray = jsonObject.optJSONArray("message")
                                for (i in 0 until jsonArray.length()) {
                                    // There is one long toast per array entry. For example, two
                                    // entries queue two toasts, shown one after the other.
                                    val msg = jsonArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, msg,
                                        Toast.LENGTH_LONG).show()
                                }

                                // The details list holds the post as its first item
                                parentPostFeedArrayList?.get(0)?.anchorStatus = "true"
                                // The icon changes at once. The next line then rebinds every
                                // visible item, so the binding code sees anchorStatus set to
                                // "true".
                                anchorsImageView?.setImageResource(R.drawable.ic_unanchor)
                                this@LeaksDetailsAdapter.notifyDataSetChanged()

                            } else if (jsonObject.optString("status")
                                    .equals("fail")
                            ) {
                                // This inner try keeps a missing or malformed "errors" array from
                                // reaching the outer handlers. At worst the user sees no error
                                // toast.
                                try {
                                    val jsonArray = jsonObject.optJSONArray("errors")
                                    for (i in 0 until jsonArray.length()) {
                                        val msg = jsonArray.optJSONObject(i).optString("msg")
                                        Toast.makeText(context, msg,
                                            Toast.LENGTH_LONG)
                                            .show()                                    }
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

                    }
                }

                // This runs for network or conversion failures, where there is no HTTP response.
                // RetrofitError turns the throwable into a message, and any exception from that or
                // from the toast is silently dropped.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val error = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()

                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * This is a framework DialogFragment (android.app), not the AndroidX one. Its content comes
     * from the fullscreen_fragment layout.
     */
    class MyDialogFragment : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // setStyle has to run before the dialog is created, so it goes in onCreate rather than
            // onStart or onCreateView.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG)
        }

        override fun onStart() {
            super.onStart()
            // The dialog window exists and is attached only by onStart, so the size is forced to
            // fill the screen here. If there is no dialog, dialog?.window yields null and !!
            // throws.
            dialog?.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // attachToRoot is false because the fragment machinery adds the returned view itself.
            val root: View = inflater.inflate(R.layout.fullscreen_fragment, container, false)
            return root
        }
    }

    //----------------------------------- ViewHolder ---------------------------------------------//
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        /**
         * The class declares both listener interfaces but does not register itself on itemView,
         * and this handler is empty, so taps do nothing unless other code registers it.
         */
        override fun onClick(view: View) {

        }

        /**
         * Returning false leaves the long press unconsumed, so the touch system can still pass it
         * on.
         */
        override fun onLongClick(view: View): Boolean {
            return false
        }
    }

    /**
     * The holder is inner so it can reach the adapter's own members. Each non-null property is
     * assigned in init, which is what lets them be declared without initial values.
     */
    protected inner class TopVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var linearLayout: LinearLayout
        var postLinearLayout: LinearLayout
        var shareLinearLayout: LinearLayout
        var likeLinearLayout: LinearLayout
        var likeParentLinearLayout: LinearLayout
        private var leakerSimpleDraweeView: SimpleDraweeView
        var userSimpleDraweeView: SimpleDraweeView
            /**
             * The getter is public, but only code in the same module can replace this view.
             */
            internal set
        private var leaksTitleTextView: TextView
        private var leaksHashTagTextView: TextView
        /**
         * These internal fields can be read and swapped by module code, such as the adapter's bind
         * logic, while the other views stay private to the holder.
         */
        internal var likeTextView: TextView
        private var likeSendTextView: TextView
        private var leakerNameTextView: TextView
        private var distanceTextView: TextView
        private var shareTextView: TextView
        private var leaksLongDescTextView: TextView
        private var leaksDateTextView: TextView
        private var noOfCmtTextView: TextView
        private var anchorTextView: TextView
        private var leaksImageView: ImageView
        private var addPublicCommentEditText: EditText
        private var submitCmtImageView: ImageView
        private var leaksBlankImageView: ImageView
        internal var likeImageView: ImageView
        /**
         * imageView and leakImageView are different views with separate ids. Keep the two apart
         * when editing the layout.
         */
        private var imageView: ImageView
        internal var videoImageView: ImageView
        internal var likeParentImageView: ImageView
        private var anchorImageView: ImageView
        private var videoRelativeLayout: RelativeLayout
        private var videoView: VideoView
        private var videoProgressBar: ProgressBar
        private var reportRelativeLayout: RelativeLayout
        private var postProgressBar: ProgressBar
        var shareParentLinearLayout: LinearLayout
        var leakBlankLinearLayout: LinearLayout
        var anchorParentLinearLayout: LinearLayout
        /**
         * viewFlipper, indicator and viewPager are only looked up here. Paging and indicator
         * wiring have to be done by whatever binds this holder.
         */
        private var viewFlipper: ViewFlipper
        private var indicator: CircleIndicator
        private var leakImageView: ImageView


        private var categoryImgCircleImageView: CircleImageView
        private var medicalImgCircleImageView: CircleImageView
        private var hubCatImgCircleImageView: CircleImageView
        private var viewPager: ViewPager
        private var locCircleImageView: ImageView

        /**
         * Each findViewById call takes its view type from the declared property. If an id is
         * missing from the item layout, the call returns null and assigning it to a non-null
         * property throws when the holder is built.
         */
        init {
            // shareLinearLayout is looked up before linearLayout. The order of the lookups is not
            // significant, because each looks up an independent id in itemView.
            shareLinearLayout = itemView.findViewById(R.id.shareLinearLayout)
            linearLayout = itemView.findViewById(R.id.linearLayout)
            postLinearLayout = itemView.findViewById(R.id.postLinearLayout)
            likeLinearLayout = itemView.findViewById(R.id.likeLinearLayout)
            likeParentLinearLayout = itemView.findViewById(R.id.likeParentLinearLayout)

            leakerSimpleDraweeView = itemView.findViewById(R.id.leakerSimpleDraweeView)
            userSimpleDraweeView = itemView.findViewById(R.id.userSimpleDraweeView)
            leaksTitleTextView = itemView.findViewById(R.id.leaksTitleTextView)
            leaksHashTagTextView = itemView.findViewById(R.id.leaksHashTagTextView)
            likeTextView = itemView.findViewById(R.id.likeTextView)
            likeSendTextView = itemView.findViewById(R.id.likeSendTextView)
            leakerNameTextView = itemView.findViewById(R.id.leakerNameTextView)
            distanceTextView = itemView.findViewById(R.id.distanceTextView)
            shareTextView = itemView.findViewById(R.id.shareTextView)
            leaksLongDescTextView = itemView.findViewById(R.id.leaksLongDescTextView)
            leaksDateTextView = itemView.findViewById(R.id.leaksDateTextView)
            noOfCmtTextView = itemView.findViewById(R.id.noOfCmtTextView)
            anchorTextView = itemView.findViewById(R.id.anchorTextView)
            leaksImageView = itemView.findViewById(R.id.leaksImageView)

            addPublicCommentEditText = itemView.findViewById(R.id.addPublicCommentEditText)
            submitCmtImageView = itemView.findViewById(R.id.submitCmtImageView)
            leaksBlankImageView = itemView.findViewById(R.id.leaksBlankImageView)
            likeImageView = itemView.findViewById(R.id.likeImageView)
            imageView = itemView.findViewById(R.id.imageView)
            videoImageView = itemView.findViewById(R.id.videoImageView)
            likeParentImageView = itemView.findViewById(R.id.likeParentImageView)
            anchorImageView = itemView.findViewById(R.id.anchorImageView)
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout)
            videoView = itemView.findViewById(R.id.videoView)
            videoProgressBar = itemView.findViewById(R.id.videoProgressBar)
            reportRelativeLayout = itemView.findViewById(R.id.reportRelativeLayout)
            postProgressBar = itemView.findViewById(R.id.postProgressBar)

            shareParentLinearLayout = itemView.findViewById(R.id.shareParentLinearLayout)
            leakBlankLinearLayout = itemView.findViewById(R.id.leakBlankLinearLayout)
            anchorParentLinearLayout = itemView.findViewById(R.id.anchorParentLinearLayout)
            // If the id names a view of a different class than the property, the assignment fails
            // with a cast error when the holder is built.
            viewFlipper = itemView.findViewById(R.id.viewFlipper)
            indicator = itemView.findViewById(R.id.indicator)
            leakImageView = itemView.findViewById(R.id.leakImageView)

            // These three CircleImageView properties assume the layout uses that library's class
            // for their ids.
            categoryImgCircleImageView = itemView.findViewById(R.id.categoryImgCircleImageView)
            medicalImgCircleImageView = itemView.findViewById(R.id.medicalImgCircleImageView)
            hubCatImgCircleImageView = itemView.findViewById(R.id.hubCatImgCircleImageView)
            viewPager = itemView.findViewById(R.id.viewPager)
            locCircleImageView = itemView.findViewById(R.id.locCircleImageView)


        }
    }

}
