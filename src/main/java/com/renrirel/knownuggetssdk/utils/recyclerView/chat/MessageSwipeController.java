/*
 * Lets a chat row be dragged only to the right, draws it at most 100 dp away and paints a growing
 * reply icon in the space it uncovers. When a swipe starts, onChildDraw installs a touch listener
 * on the RecyclerView; on finger up or cancel it sets swipeBack and, if the row has moved at least
 * 60 dp, calls showReplyUI. ItemTouchHelper then asks convertToAbsoluteDirection, which answers 0
 * once, so the swipe never completes and the row animates back. The dp sizes are turned into
 * pixels once in the constructor.
 */
package com.renrirel.knownuggetssdk.utils.recyclerView.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.UIUtils;

/**
 * Swipe-to-reply for chat lists: a message row can be dragged to the right, a reply icon appears
 * beside it, and releasing it past the threshold calls showReplyUI with the row's adapter position.
 * The row always springs back; it is never swiped away.
 */
public class MessageSwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions swipeControllerActions;
    private final Drawable replyIcon;
    private final float maxDragDistance;
    private final float replyThreshold;
    private final int iconSize;
    /**
     * Set by the touch listener on up or cancel and cleared by convertToAbsoluteDirection, passing
     * one "no swipe" answer from touch handling to ItemTouchHelper.
     */
    private boolean swipeBack = false;

    public MessageSwipeController(Context context, SwipeControllerActions swipeControllerActions) {
        this.swipeControllerActions = swipeControllerActions;
        this.replyIcon = ContextCompat.getDrawable(context, AppResources.drawable.ic_reply_black_24);
        this.maxDragDistance = UIUtils.dp2px(context.getResources(), 100);
        this.replyThreshold = UIUtils.dp2px(context.getResources(), 60);
        this.iconSize = (int) UIUtils.dp2px(context.getResources(), 24);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag flags, so rows cannot be reordered; swipe to the right is the only movement.
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // ItemTouchHelper asks for the direction when the finger is lifted; answering 0 matches no
        // swipe direction, so the row returns to place. The flag is reset so the next gesture
        // starts normally.
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Set again on every frame of a swipe, replacing any other OnTouchListener on the
            // RecyclerView.
            setTouchListener(recyclerView, viewHolder);
        }
        // dX is capped only for drawing: at density 3 the cap is 300 px, so a finger 450 px away
        // still draws the row at 300 px.
        float translation = Math.min(dX, maxDragDistance);
        super.onChildDraw(c, recyclerView, viewHolder, translation, dY, actionState, isCurrentlyActive);
        drawReplyIcon(c, viewHolder.itemView, translation);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any other action, such as a move, clears swipeBack again, so only the final up
                // or cancel leaves it true.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                // The row's translation is the capped value drawn in onChildDraw; at density 2 the
                // threshold is 120 px, so a release at 130 px replies and one at 100 px does not.
                if (swipeBack && viewHolder.itemView.getTranslationX() >= replyThreshold) {
                    int position = viewHolder.getAdapterPosition();
                    // NO_POSITION when the row has been removed or the adapter is mid-update.
                    if (position != RecyclerView.NO_POSITION) {
                        swipeControllerActions.showReplyUI(position);
                    }
                }
                // Returning false lets ItemTouchHelper and the list go on handling the event.
                return false;
            }
        });
    }

    private void drawReplyIcon(Canvas canvas, View itemView, float translation) {
        if (replyIcon == null || translation <= 0) {
            return;
        }
        // The icon grows and fades in with the drag, reaching full size at the reply threshold.
        float progress = Math.min(1f, translation / replyThreshold);
        // At 30 dp of drag against the 60 dp threshold, progress 0.5 gives an icon half of 24 dp
        // at alpha 127; beyond the threshold it stays full size and opaque.
        int size = (int) (iconSize * progress);
        // The icon is centred in the strip between the row's resting left edge and its moved left
        // edge, and vertically on the row.
        int centerX = itemView.getLeft() + (int) (translation / 2);
        int centerY = itemView.getTop() + itemView.getHeight() / 2;
        replyIcon.setAlpha((int) (255 * progress));
        replyIcon.setBounds(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
        replyIcon.draw(canvas);
    }
}
