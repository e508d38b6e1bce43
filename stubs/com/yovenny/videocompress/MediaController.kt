// Stand-in for the videocompress library (com.yovenny.videocompress): the host can't transcode video, so convertVideo copies it unchanged.
package com.yovenny.videocompress

import java.io.File

class MediaController private constructor() {
    companion object {
        private val instance = MediaController()

        @JvmStatic
        fun getInstance() = instance
    }

    /** Writes the video at srcPath to destPath unchanged; false when it can't be read or written. */
    fun convertVideo(srcPath: String?, destPath: String?): Boolean = try {
        File(srcPath!!).copyTo(File(destPath!!), overwrite = true)
        true
    } catch (e: Exception) {
        false
    }
}
