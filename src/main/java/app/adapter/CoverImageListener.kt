/*
 * Reports sticker cover loads to Firebase Analytics as a Fresco controller listener. It logs
 * cover_get when a request is submitted and cover_success when the final image is set, and the
 * other callbacks do nothing.
 */
package app.adapter

import android.graphics.drawable.Animatable
import app.analytics.AnalyticsLogger
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo

class CoverImageListener : ControllerListener<ImageInfo> {
    override fun onSubmit(id: String?, callerContext: Any?) {
        AnalyticsLogger.firebaseAnalytics.logEvent("cover_get", null)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
    }

    override fun onRelease(id: String?) {
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        AnalyticsLogger.firebaseAnalytics.logEvent("cover_success", null)
    }

    /**
     * No event is logged on failure, so a failed load appears only as a cover_get with no matching
     * cover_success.
     */
    override fun onFailure(id: String?, throwable: Throwable?) {
    }

    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
    }
}
