package app.sticker.download

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.control.AdFlags
import com.selrevex.safe.view.MainActivity
import kotlinx.coroutines.launch

class MainScrollListener(val activity: MainActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Dragging or settling states clear AdFlags.enabled instead.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.loadMoreStickers()
        } else {
            AdFlags.enabled = false
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // scrolledY accumulates dy, so scrolling up lowers it again.
        activity.scrolledY = activity.scrolledY + dy
        val totalDy = activity.scrolledY
        // Pick the top icon task by the accumulated vertical scroll
        if (activity.topIconHeight != 0) {
            // A task is queued on every scroll event while topIconHeight is nonzero.
            if (totalDy <= 150) {
                activity.lifecycleScope.launch {
                    TopIconHeightRatioTask(
                        activity
                    ).execute()
                }
            } else {
                activity.lifecycleScope.launch {
                    TopIconHeightFixedTask(
                        activity
                    ).execute()
                }
            }
        }
    }
}
