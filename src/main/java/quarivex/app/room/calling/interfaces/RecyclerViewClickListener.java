package quarivex.app.room.calling.interfaces;

import android.view.View;

/**
 * Called with the clicked view and its row position in the list.
 */
public interface RecyclerViewClickListener {
    /**
     * Recycle view list click listener
     */
    void recycleViewListClicked(View v, int layoutPosition);
}
