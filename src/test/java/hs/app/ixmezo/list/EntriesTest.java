package hs.app.ixmezo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.ixmezo.dialog.PhotoTabActivity;
import app.ixmezo.util.AppUtils;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager database = new DatabaseManager(context);

    /** An IN_OUT row on the given day of this month, written the way the insert screen writes it. */
    private long entry(int type, int day, String category, String money, String memo) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DATE, day);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", AppUtils.formatDateDigits(date));
        values.put("year", date.get(Calendar.YEAR));
        values.put("month", date.get(Calendar.MONTH));
        values.put("day", day);
        values.put("category", category);
        values.put("money", money);
        values.put("memo", memo);
        return database.insert("IN_OUT", values);
    }

    private long photo(long linkId, String name) {
        ContentValues values = new ContentValues();
        values.put("linkid", linkId);
        values.put("uripath", name);
        return database.insert("LIST_PHOTO", values);
    }

    private int intOf(String sql, Object arg) {
        Cursor cursor = database.query(sql, new String[]{String.valueOf(arg)});
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewerSavesTheShownPhotoAsTheMainOne() {
        long id = entry(1, 1, "식비", "5000", "점심");
        long first = photo(id, "a.jpg");
        long second = photo(id, "b.jpg");

        Intent intent = new Intent(context, PhotoTabActivity.class).putExtra("ID", (int) id);
        PhotoTabActivity viewer = Robolectric.buildActivity(PhotoTabActivity.class, intent).setup().get();
        assertEquals("2 - 1", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        viewer.findViewById(R.id.PhotoTabPhotoNextView).performClick();
        idle();
        assertEquals("2 - 2", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        viewer.findViewById(R.id.PhotoTabPhotoSelectButton).performClick();

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(-1, intOf("SELECT choice FROM LIST_PHOTO WHERE id = ?", first));
        assertEquals(1, intOf("SELECT choice FROM LIST_PHOTO WHERE id = ?", second));
    }
}
