/*
 * Plays the video named by the "uri" string extra in a VideoView with standard media controls,
 * covering the load with an indeterminate progress dialog. When preparation finishes, the dialog
 * is dismissed and playback starts at currenttime. On a playback error, a toast is shown and the
 * activity finishes. When the intent carries no extras, nothing is loaded and no dialog appears.
 */
package com.pritefen.leakit.Activity

import android.app.ProgressDialog
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.Toast

import com.pritefen.leakit.R

import kotlinx.android.synthetic.main.activity_full_screen_video.*

class FullScreenVideoActivity : BaseActivity() {
    private var progressDialog: ProgressDialog? = null
    // Playback position in milliseconds, passed to seekTo once the video is prepared; nothing in
    // this class changes it from 0.
    private var currenttime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        val b = intent.extras

        if (b != null) {
            val urlString = b.getString("uri")

            progressDialog = ProgressDialog.show(this, "", "Loading...", true)


            val mediaController = MediaController(this)
            // Anchoring to videoView places the controller bar over the video.
            mediaController.setAnchorView(videoView)
            val video_uri = Uri.parse(urlString)

            videoView.setMediaController(mediaController)
            videoView.setVideoURI(video_uri)

            videoView.setOnPreparedListener(MediaPlayer.OnPreparedListener { arg0 ->
                if (progressDialog != null)
                    progressDialog!!.dismiss()
                videoView.start()
                videoView.seekTo(currenttime)
            })

            videoView.setOnErrorListener(MediaPlayer.OnErrorListener { mediaPlayer, i, i2 ->
                if (progressDialog != null)
                    progressDialog!!.dismiss()
                Toast.makeText(this@FullScreenVideoActivity, "Invalid video file.", Toast.LENGTH_SHORT).show()
                finish()
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog on top of the toast.
                true
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
