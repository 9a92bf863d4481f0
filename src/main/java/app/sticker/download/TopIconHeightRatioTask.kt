package app.sticker.download

import android.widget.ImageView
import com.selrevex.safe.R
import com.selrevex.safe.view.MainActivity

class TopIconHeightRatioTask(
    private val activity: MainActivity,
) {

    fun execute() {
        val layoutParams = activity.findViewById<ImageView>(R.id.topIcon).layoutParams
        // Division binds first, so only a third of scrolledY is subtracted, e.g. 300 - 90 / 3
        // = 270.
        layoutParams.height = activity.topIconHeight - activity.scrolledY / 3
        activity.findViewById<ImageView>(R.id.topIcon).layoutParams = layoutParams
    }
}
