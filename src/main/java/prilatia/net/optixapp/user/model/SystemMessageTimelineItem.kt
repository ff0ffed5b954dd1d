/*
 * Timeline entry for a system message that may carry an image path and video links. The
 * deserializer builds it for type systemMessage, and isVideo reports whether any video link came
 * with it.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SystemMessageTimelineItem(title: String, timestamp: Int,
                                @field:Expose
                                val message: String = "",
                                @field:Expose
                                @field:SerializedName("imagePath")
                                val imagePath: String?,
                                @field:Expose
                                @field:SerializedName("videoURL")
                                val videoURL: String?,
                                @field:Expose
                                @field:SerializedName("videoURL_android")
                                val videoURL_android: String?) : TimelineItem(title, timestamp) {

    /**
     * True when either the generic or the Android-specific URL is non-null; for example, setting
     * only videoURL_android still counts as a video.
     */
    val isVideo: Boolean
        get() = this.videoURL != null || this.videoURL_android != null
}
