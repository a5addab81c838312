/*
 * Extends the platform Gallery so that a drag cannot carry the centred item's middle past the
 * gallery's centre, except at the first and last items, where flings toward the edge are also
 * swallowed. It tells a FlipperListener when automatic flipping should pause or resume. Touch
 * events pass through onTouchEvent, which pauses flipping on press and resumes it on release, then
 * hands the event to Gallery, whose gesture handling calls onScroll and onFling here. Both use
 * mSelectedItem and mCenterView, which updateItemSelected refreshes whenever Gallery reports a new
 * selection.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class HefeGallery extends Gallery implements GestureDetector.OnGestureListener {

    /**
     * True from the first onScroll of a gesture until release or a new selection, so the pause
     * notification fires once per gesture rather than on every scroll step.
     */
    private boolean mIsScrolling = false;

    private View mCenterView;

    /**
     * Adapter position of the current selection, -1 until Gallery first reports one; compared with
     * 0 and count - 1 to detect the two ends.
     */
    public int mSelectedItem = -1;

    /**
     * Receives false to pause flipping and true to resume it.
     */
    public interface FlipperListener {
        public void startFlipping(boolean startFlip);
    }

    private FlipperListener mFlipperListener = null;

    public HefeGallery(Context context) {
        super(context);
        init(context);
    }

    public HefeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Selection callbacks also fire while a fling is still moving, so updateItemSelected
        // follows each item passing the centre, not only the one it settles on.
        setCallbackDuringFling(true);

        this.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long arg3) {
                updateItemSelected(position, view);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
    }

    private void notifyFlipperListener(boolean startFlip) {
        mFlipperListener.startFlipping(startFlip);
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // At the first item a positive velocityX, and at the last item a negative one, is consumed
        // without moving, so a fling cannot run past either end.
        int count = getAdapter().getCount();
        if (((velocityX > 0) && (mSelectedItem == 0)) || ((velocityX < 0) && (mSelectedItem == count - 1))) {
            return true;
        } else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (!mIsScrolling) {
            mIsScrolling = true;
            notifyFlipperListener(false);
        }

        // Scrolling away from the center is blocked unless the item is at either end
        float f = 0.0F;

        boolean bScrollLeft = distanceX > 0;
        if (mCenterView == null) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // Horizontal middle of the last centred view, wrapped into the gallery width; e.g. gallery
        // width 800, view left 100 and view width 200 give 200, against a gallery centre of 400.
        int viewLocRight = ((mCenterView.getLeft() + (mCenterView.getWidth() / 2)) % getWidth());
        int galleryCenter = getWidth() / 2;

        // With that example and distanceX -250, viewMove is 200, smaller than 250, so f becomes
        // -200 and the view stops exactly at the centre; a distance of -150 passes through
        // unchanged. If neither branch applies, f stays 0 and the scroll step is dropped.
        if ((viewLocRight < galleryCenter) && (bScrollLeft == false)) {

            int viewMove = galleryCenter - viewLocRight;

            if (viewMove < Math.abs(distanceX)) {
                f = -1.0f * viewMove;
            } else {
                f = distanceX;
            }

        } else if ((viewLocRight > galleryCenter) && (bScrollLeft == true)) {

            int viewMove = viewLocRight - galleryCenter;

            if (viewMove < Math.abs(distanceX)) {
                f = 1.0f * viewMove;
            } else {
                f = distanceX;
            }
        }

        int count = getAdapter().getCount();
        // At the ends the raw distance is passed on, leaving the edge to Gallery's own handling.
        if ((bScrollLeft == false) && (mSelectedItem == 0) || ((bScrollLeft == true) && (mSelectedItem == count - 1))) {
            return super.onScroll(e1, e2, distanceX, distanceY);

        }

        return super.onScroll(e1, e2, f, distanceY);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Set first center view
        if (mCenterView == null) {
            // The selected view serves as the centre reference until updateItemSelected supplies
            // one.
            mCenterView = this.getSelectedView();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                notifyFlipperListener(false);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Clearing the flag here lets the next gesture's first onScroll pause flipping
                // again.
                mIsScrolling = false;
                notifyFlipperListener(true);

                break;
        }
        // Every event goes through Gallery's touch handling, whose GestureDetector calls back
        // onScroll, onFling and onDown on this class.
        return super.onTouchEvent(event);
    }

    public void setFlipperListener(FlipperListener listener) {
        mFlipperListener = listener;
    }

    /**
     * Called from the selection listener with the new position and its view.
     */
    public void updateItemSelected(int position, View newview) {
        mSelectedItem = position;

        int count = getAdapter().getCount();
        if ((mSelectedItem == 0) || (mSelectedItem == (count - 1))) {
            // At either end a synthetic cancel event is passed to Gallery's onDown handler.
            onDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, -1.0F, -1.0F, 0.0F, 0.0F, 0, 0.0F, 0.0F, 0, 0));
        } else if (mSelectedItem == 0) {
            this.setSelection(0);
            mSelectedItem = 0;
            invalidate();
        } else if (mSelectedItem == (count - 1)) {
            this.setSelection((count - 1));
            mSelectedItem = (count - 1);
            invalidate();
        }

        // The new view becomes the reference that onScroll clamps against.
        mCenterView = newview;

        mIsScrolling = false;
        notifyFlipperListener(true);
    }
}
