/*
 * Touch handler that drags a content view sideways and fires an item action. It follows the
 * average position of all pointers still down. On move it shifts the owner's contentView margin in
 * the owner's swipe direction and fades overlayView. On up, a short, near-still touch counts as a
 * tap and completes the action; otherwise the content's position decides between completing the
 * action and restoring the content. Pointer changes reset the drag origin so the content does not
 * jump. Every event is consumed.
 */
package com.evdelia.webaxn.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppState;
import unnamed.FlowDirection;
import unnamed.ItemAction;
import unnamed.ItemCallback;

public class SwipeTouchListener implements View.OnTouchListener {
    final ActionContext owner;
    AppState state = null;
    ItemAction itemAction = null;
    ItemCallback itemCallback = null;
    private VelocityTracker velocityTracker;
    private int swipeThreshold;
    private int maxVelocity;
    private float startY;
    private float startX;
    /**
     * A copy of the latest down event, recycled before it is replaced so only one copy is held.
     */
    private MotionEvent lastEvent;

    private float downX;
    private float downY;
    private long downTime;

    public SwipeTouchListener(ActionContext owner, ItemAction itemAction, ItemCallback itemCallback, AppState state) {
        this.owner = owner;

        swipeThreshold = 100;
        // Caps the velocities computed on pointer up, in pixels per second.
        maxVelocity = 500;
        this.itemAction = itemAction;
        this.itemCallback = itemCallback;
        this.state = state;
    }

    /**
     * Returns the distance in density-independent pixels. Example: a 150 px move at density 1.5
     * gives 100.
     */
    private float distanceBetween(float start_x, float start_y,
                                  float end_x, float end_y) {
        float x = start_x - end_x;
        float y = start_y - end_y;
        return (float) Math.sqrt(x * x + y * y) / com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.context).getService().getDensity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float centerX, centerY;

        int screenWidth = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.context).getService().getScreenWidth();
        int action = event.getAction();

        // Obtained once on the first event and then reused for every later event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        boolean pointerUp;
        int ignoredPointerID;
        pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // The index of the pointer being lifted is left out of the average so the remaining
        // pointers set the centre.
        ignoredPointerID = pointerUp ? event.getActionIndex() : -1;

        // Find average X and Y coordinates
        int pointerCount;
        pointerCount = event.getPointerCount();
        centerX = centerY = 0;
        for (int i = 0; i < pointerCount; ++i) {
            if (ignoredPointerID == i)
                continue;
            centerX += event.getX(i);
            centerY += event.getY(i);
        }

        // Denominator is decreased if there was an 'up' event
        int d = pointerCount;
        // Example: two pointers with one lifting gives d = 1, so the centre is the remaining
        // pointer's position.
        if (pointerUp)
            d--;
        centerX /= d;
        centerY /= d;

        switch (action & MotionEvent.ACTION_MASK) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // downX, downY and downTime feed the tap test on up; startX and startY are the
                // drag origin for moves.
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                startX = centerX;
                startY = centerY;
                if (lastEvent != null)
                    lastEvent.recycle();
                lastEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
                /********************** Click **********************/
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - downTime; // Milliseconds
                float moveX = event.getX();
                float moveY = event.getY();
                float distanceUp = distanceBetween(downX, downY, moveX, moveY);

                // Example: 300 ms and 40 dp is a tap; 1200 ms or 150 dp is handled as a swipe.
                if (elapsedTime < 1000 && distanceUp < 100) {
                    owner.completeAction(itemAction, itemCallback, state);
                    // Otherwise treat it as a swipe
                } else {
                    FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) owner.contentView
                            .getLayoutParams();
                    if (owner.getSwipeDirection().equals(FlowDirection.LR)) {
                        int leftMargin = par.leftMargin;
                        // Example: with a 1080 px screen, a left edge at or beyond -432 completes
                        // the action. Otherwise the content is moved back by the negated left
                        // margin.
                        if (owner.contentView.getLeft() <= (-screenWidth / 2.5)) {
                            owner.completeAction(itemAction, itemCallback, state);
                        } else {
                            if (owner.contentView.getLeft() != 0)
                                owner.restorePosition(-leftMargin);
                        }
                    } else if (owner.getSwipeDirection().equals(FlowDirection.RL)) {
                        int rightMargin = par.rightMargin;
                        // Example: with a 1080 px screen, a right edge at or below 1440 is
                        // restored by rightMargin; beyond that the action completes.
                        if (owner.contentView.getRight() <= (screenWidth / 3 + screenWidth)) {
                            owner.restorePosition(rightMargin);
                        } else {
                            if (owner.contentView.getRight() != 0)
                                owner.completeAction(itemAction, itemCallback, state);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // diffX is measured from the drag origin set on the last down, pointer change or
                // move of the content left to right.
                float diffX = startX - centerX;
                if (owner.getSwipeDirection() != null) {
                    if (owner.getSwipeDirection().equals(FlowDirection.LR)) {
                        // The content moves only while its right edge is on screen and it is
                        // either already shifted left or the finger is moving left.
                        if (owner.contentView.getRight() <= screenWidth
                                && (owner.contentView.getLeft() < 0 || diffX >= 0)) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) owner.contentView
                                    .getLayoutParams();
                            // In this direction startX is reset after each step, so leftMargin
                            // adds up the small moves.
                            lp.leftMargin = (int) (lp.leftMargin - diffX);
                            owner.contentView.setLayoutParams(lp);
                            startX = centerX;

                            // Fade the overlay as the content slides away
                            float opacity = 0.75f - Math.abs((float) lp.leftMargin
                                    / screenWidth);
                            if (opacity < 0f) {
                                opacity = 0f;
                            }
                            owner.overlayView.setAlpha(opacity);
                        }
                    } else {
                        // The content moves only while its right edge is at or past the screen
                        // edge and it is either shifted right or the finger is moving right.
                        if (owner.contentView.getRight() >= screenWidth
                                && (owner.contentView.getLeft() > 0 || diffX <= 0)) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) owner.contentView
                                    .getLayoutParams();
                            // startX is not reset here, so rightMargin is set to the total offset
                            // from the drag origin rather than added to.
                            lp.rightMargin = (int) (diffX);
                            owner.contentView.setLayoutParams(lp);

                            float opacity = 0.75f - Math.abs((float) lp.rightMargin
                                    / screenWidth);
                            if (opacity < 0f) {
                                opacity = 0f;
                            }
                            owner.overlayView.setAlpha(opacity);
                        }
                    }
                }
                break;
            // Adding a finger shifts the average, so the origin is reset to stop the content from
            // jumping.
            case MotionEvent.ACTION_POINTER_DOWN:
                startX = centerX;
                startY = centerY;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                startX = centerX;
                startY = centerY;
                // A unit of 1000 gives pixels per second, capped at maxVelocity.
                velocityTracker.computeCurrentVelocity(1000,
                        maxVelocity);
                int pointerIndex;
                float vX, vY;
                pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                vX = velocityTracker.getXVelocity(pointerId);
                vY = velocityTracker.getYVelocity(pointerId);
                // A negative dot product means a remaining pointer moves against the lifted one,
                // so the tracker is cleared rather than mixing opposed motion.
                for (int i = 0; i < pointerCount; i++) {
                    if (i == pointerIndex)
                        continue;
                    int nextPointerID = event.getPointerId(i);
                    if (vX * velocityTracker.getXVelocity(nextPointerID)
                            + vY * velocityTracker.getYVelocity(nextPointerID) < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
            }
            break;
        }
        // Always true, so the view gets no click of its own; taps complete the action through
        // completeAction above.
        return true;
    }
}
