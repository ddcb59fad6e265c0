/*
 * Checks under Robolectric that a SwipeGestureListener set as a ListView's touch listener turns
 * horizontal drags into swipe callbacks, while a tap that does not move still arrives as an item
 * click. setUp builds a three-row list inside a real activity and records every swipe and item
 * click, in the order they happen, into the shared list got. Each test dispatches synthetic touch
 * sequences through drag and then compares got with the expected entries.
 */
package app.ixmezo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hs.app.ixmezo.R;

@RunWith(RobolectricTestRunner.class)
public class SwipeGestureListenerTest {
    /**
     * Both the swipe callbacks and the item click listener write here, so one list shows the order
     * of events and proves a swipe added no "item" entry.
     */
    private final List<String> got = new ArrayList<>();
    private ListView list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.item_one, R.id.itemOneTextView,
                Arrays.asList("a", "b", "c")));
        list.setOnItemClickListener((parent, view, position, id) -> got.add("item " + position));
        // A list screen hands the list to the listener the way HsListActivity does.
        list.setOnTouchListener(new SwipeGestureListener(activity, true) {
            @Override
            public void onSwipeLeft(View view) {
                got.add("left");
            }

            @Override
            public void onSwipeRight(View view) {
                got.add("right");
            }
        });
        activity.setContentView(list);
        // Runs the work posted by setContentView so the rows are laid out before any touch is
        // sent; a touch at y = 10 must land on row 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a touch that starts at fromX and passes through the given x positions, 10 ms apart. */
    private void drag(float y, float fromX, float... xs) {
        // Every event shares this down time, and each later event is 10 ms after the one before,
        // e.g. three positions give +10, +20 and +30 ms.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 0; i < xs.length; i++) {
            // Only the last position is sent as ACTION_UP, so a single position gives a plain down
            // and up.
            int action = i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * (i + 1), action, xs[i], y, 0));
        }
        // Runs the callbacks posted during the gesture, delayed ones included, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void flingToTheLeftIsNextAndToTheRightIsPreviousWithoutClickingTheRow() {
        // From x = 300 through 250 and 150 to 100 is 200 px to the left in 30 ms; the expected
        // result is one "left" and no item click.
        drag(10, 300, 250, 150, 100);
        assertEquals(Arrays.asList("left"), got);
        // got keeps its earlier entry, so the check expects both swipes in order.
        drag(10, 100, 150, 250, 300);
        assertEquals(Arrays.asList("left", "right"), got);
    }

    @Test
    public void aTapStillReachesTheListItem() {
        // Down and up both at x = 100 give no horizontal movement, so no swipe is reported, and y
        // = 10 lies in the first row, which gives "item 0".
        drag(10, 100, 100);
        assertEquals(Arrays.asList("item 0"), got);
    }
}
