/*
 * Picks where a horizontal RecyclerView snaps after a fling, jumping to the far visible item based
 * on horizontal velocity and layout direction. It takes the default target from LinearSnapHelper's
 * findSnapView, the view nearest the center, and casts the layout manager to LinearLayoutManager.
 */
package snap;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PositionSnapHelper extends LinearSnapHelper {


    /**
     * Only read to check the layout direction on each fling.
     */
    Context context;

    public PositionSnapHelper(Context context) {
        this.context = context;
    }

    private boolean isRtl(Context context){
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
                                      int velocityX, int velocityY) {

        // Without a scroll vector no fling target can be computed, so none is given.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);

        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final LinearLayoutManager myLayoutManager
                = (LinearLayoutManager) layoutManager;

        // In left-to-right layouts the two ends are swapped
        int firstVisiblePos;
        int lastVisiblePos;
        // Example with positions 3 to 5 visible: in left-to-right, firstVisiblePos is 5 and
        // lastVisiblePos is 3, while right-to-left gives 3 and 5.
        if(isRtl(context)) {
            lastVisiblePos = myLayoutManager.findLastVisibleItemPosition();
             firstVisiblePos
                    = myLayoutManager.findFirstVisibleItemPosition();
        }else {
             lastVisiblePos
                    = myLayoutManager.findFirstVisibleItemPosition();

            firstVisiblePos = myLayoutManager.findLastVisibleItemPosition();
        }

        final int currentPosition = layoutManager.getPosition(currentView);


        int targetPos;


        // Only velocityX is read, and it must pass 400 either way to jump. With 3 to 5 visible in
        // left-to-right, 800 goes to 5 and -800 goes to 3, while slower flings, including vertical
        // ones, stay on the centered view.
        if (velocityX > 400) {
            targetPos = firstVisiblePos;
        } else if (velocityX < -400) {
            targetPos = lastVisiblePos;
        } else {
            targetPos = currentPosition;
        }



        // The visible-position lookups give NO_POSITION when nothing is visible, and that value is
        // passed straight through.
        if (targetPos == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        return targetPos;
    }
}
