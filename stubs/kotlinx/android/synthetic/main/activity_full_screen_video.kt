// Replaces the Kotlin Android Extensions view accessors for layout activity_full_screen_video.
package kotlinx.android.synthetic.main.activity_full_screen_video

import android.app.Activity
import android.widget.VideoView
import com.pritefen.leakit.R

/**
 * Uncached, unlike the plugin.
 */
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
