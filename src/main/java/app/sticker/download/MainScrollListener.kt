package app.sticker.download

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.control.AdFlags
import com.selrevex.safe.view.MainActivity
import kotlinx.coroutines.launch

class MainScrollListener(val activity: MainActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // 0 is SCROLL_STATE_IDLE; dragging or settling states clear AdFlags.enabled instead.
        if (newState == 0) {
            activity.loadMoreStickers()
        } else {
            AdFlags.enabled = false
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // lastLoadedPage accumulates dy, so scrolling up lowers it again.
        activity.lastLoadedPage = activity.lastLoadedPage + dy
        val totalDy = activity.lastLoadedPage
        // Pick the top icon task by the accumulated vertical scroll
        if (activity.scrollOffset != 0) {
            // A task is queued on every scroll event while scrollOffset is nonzero.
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
