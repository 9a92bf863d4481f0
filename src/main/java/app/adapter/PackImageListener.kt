/*
 * Reports pack image loads to Firebase Analytics, tagged with the owning adapter's pack name. It
 * logs pack_get when Fresco submits the request and pack_success when the final image is set, and
 * ignores the other callbacks.
 */
package app.adapter

import android.graphics.drawable.Animatable
import android.os.Bundle
import app.analytics.AnalyticsLogger
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo

class PackImageListener(val owner: StickerContentAdapter) : ControllerListener<ImageInfo> {
    override fun onSubmit(id: String?, callerContext: Any?) {
        val bundle = Bundle()
        // The name is read when the callback fires, not when the listener is built, so it reflects
        // owner.packItem at that moment.
        bundle.putString("A", owner.packItem.name)
        AnalyticsLogger.firebaseAnalytics.logEvent("pack_get", bundle)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
    }

    override fun onRelease(id: String?) {
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        val bundle = Bundle()
        bundle.putString("A", owner.packItem.name)
        AnalyticsLogger.firebaseAnalytics.logEvent("pack_success", bundle)
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
    }

    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
    }
}
