package app.ixmezo.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that turns a mostly horizontal fling on a view into onSwipeLeft (next) or
 * onSwipeRight (previous). Every event still reaches the view, so taps, list scrolling and item
 * clicks work as before. With cancelOnSwipe (lists), the event that ends a swipe reaches the view
 * as ACTION_CANCEL, so the row under the finger is not clicked; without it the callers clear the
 * view's pressed state themselves.
 */
public class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;
    private final boolean cancelOnSwipe;
    private final int minDistance;
    private View touchedView;
    private boolean swiped;

    public SwipeGestureListener(Context context, boolean cancelOnSwipe) {
        this.cancelOnSwipe = cancelOnSwipe;
        minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < minDistance || Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) return false;
                swiped = true;
                if (dx < 0) onSwipeLeft(touchedView);
                else onSwipeRight(touchedView);
                return true;
            }
        });
    }

    public void onSwipeLeft(View view) {
    }

    public void onSwipeRight(View view) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchedView = view;
        swiped = false;
        detector.onTouchEvent(event);
        if (swiped && cancelOnSwipe) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            view.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }
}
