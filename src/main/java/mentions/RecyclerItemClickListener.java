/*
 * Every touch that reaches the RecyclerView passes through onInterceptTouchEvent. There it goes to
 * a GestureDetector whose listener accepts only a single tap-up. When the detector reports a tap
 * and the touch lies on a row, the row's adapter position goes to the callback. Scrolling keeps
 * working because the RecyclerView never takes the gesture over.
 */
package mentions;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on the rows of a RecyclerView with the row's adapter position; other
 * touches pass through.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true only for the event
                // that ends a single tap, so the callback fires once per tap.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The && short-circuits, so events away from any row, or with no callback, never reach the
        // detector.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // NO_POSITION comes back while the row is being removed or the adapter has changes
            // that are not yet laid out; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // Returning false never intercepts, so the RecyclerView keeps scrolling and the rows still
        // get their own touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
