/*
 * Drives the memo screens through Robolectric, reached from the main screen's memo button or from
 * a calendar day's popup. Memos are written, searched, read, edited and deleted, with photos
 * picked through a gallery content provider defined here and delivered as activity results by
 * hand. The picture helper and the memo helper seed files and MEMO and PHOTO rows for the current
 * day, and database counts confirm what saving or deleting left behind. Kept start intents carry
 * each child screen's result back to its parent, which is how the list and reading screens are
 * made to reload or finish.
 */
package hs.app.ixmezo.memo;

import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.count;
import static hs.app.ixmezo.Screens.intro;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import app.ixmezo.dialog.PhotoTabActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.calendar.MonthActivity;
import hs.app.ixmezo.db.DatabaseManager;

/** Memos, reached from the main screen's memo button and the calendar's day popup. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every seeded memo and every calendar lookup uses this one calendar, so they all land on the
     * same day.
     */
    private final Calendar today = Calendar.getInstance();

    /** The gallery's provider as the picker answers it: a picked picture's file path as _data. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // A uri with no path parameter gives a null _data value, which is how the tests model
            // a picture that has no file path.
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Uri picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Writes a three-byte file into the cache directory and returns a gallery uri carrying the
        // file's path, so Gallery answers with that path.
        return Uri.parse("content://gallery/images").buildUpon().appendQueryParameter("path", file.getPath()).build();
    }

    private int memo(String text, String photo) throws Exception {
        ContentValues values = new ContentValues();
        values.put("memo", text);
        values.put("year", today.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, and the row stores it exactly as Calendar gives it.
        values.put("month", today.get(Calendar.MONTH));
        values.put("day", today.get(Calendar.DATE));
        // The date column holds today's digits from AppUtils.formatDateDigits, parsed to an
        // integer.
        values.put("date", Integer.parseInt(AppUtils.formatDateDigits(today)));
        DatabaseManager database = new DatabaseManager(app);
        int id = (int) database.insert("MEMO", values);
        // An optional photo gets an empty file under the files directory and a PHOTO row linked to
        // the memo by linkid, stored by file name only.
        if (photo != null) {
            new FileOutputStream(new File(app.getFilesDir(), photo)).close();
            ContentValues row = new ContentValues();
            row.put("linkid", id);
            row.put("uripath", photo);
            database.insert("PHOTO", row);
        }
        return id;
    }

    private static MemoActivity memoScreen() {
        // The main screen reached from the intro screen, then its memo button.
        MainActivity main = next(intro(), MainActivity.class);
        click(main.findViewById(R.id.mainMemoView));
        return next(main, MemoActivity.class);
    }

    private static View row(MemoActivity screen, int position) {
        ListView list = screen.findViewById(R.id.memoListView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aMemoWrittenWithPhotosFromTheDaysPopupIsInThatDaysListWithItsCount() throws Exception {
        MainActivity main = next(intro(), MainActivity.class);
        click(main.findViewById(R.id.mainCalendarView));
        MonthActivity month = next(main, MonthActivity.class);
        // Today's cell is found across the six week rows by its tag, an Integer array of year,
        // zero-based month and day.
        Integer[] date = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)};
        View todayCell = null;
        for (int row : new int[]{R.id.month1View, R.id.month2View, R.id.month3View, R.id.month4View,
                R.id.month5View, R.id.month6View}) {
            ViewGroup group = month.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++)
                if (Arrays.equals(date, (Object[]) group.getChildAt(i).getTag())) todayCell = group.getChildAt(i);
        }
        click(todayCell);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.popupCalMemoTextView));
        MemoActivity day = next(month, MemoActivity.class);
        // The day has no memo yet, so its list opens the editor for that day at once.
        Intent editIntent = shadowOf(day).peekNextStartedActivity();
        // The peeked intent stays queued, so the editor can still be opened, and it is kept so the
        // editor's result can be handed back to the day list.
        MemoEditActivity edit = next(day, MemoEditActivity.class);

        Robolectric.setupContentProvider(Gallery.class, "gallery");
        click(edit.findViewById(R.id.memoInsertPhotoTextView));
        press(R.id.HsDialogButton3);
        // Confirming the permission notice records 1 in the data permission preference.
        assertEquals(1, new IxmeZoPrefs(app).getDataPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered by calling onRequestPermissionsResult directly, where 0 is
        // PERMISSION_GRANTED, and the screen then starts the picker.
        edit.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        // The picker is wrapped in a chooser, and the inner intent must allow picking several
        // pictures.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The two pictures come back as ClipData items, the way a multiple pick returns them.
        ClipData picked = ClipData.newRawUri("", picture("a.jpg"));
        picked.addItem(new ClipData.Item(picture("b.jpg")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, result);
        ListView photos = edit.findViewById(R.id.memoInsertListView);
        View photoRow = photos.getAdapter().getView(1, null, photos);
        // With two pictures added, the third slot of the photo row at position 1 stays hidden.
        assertEquals(View.GONE, photoRow.findViewById(R.id.itemInsertFrameLayout3).getVisibility());

        ((EditText) edit.findViewById(R.id.memoInsertMemoEditText)).setText("장보기 영수증");
        click(edit.findViewById(R.id.memoInsertSaveTextView));
        assertTrue(edit.isFinishing());
        assertEquals(2, count("SELECT COUNT(*) FROM PHOTO WHERE uripath IN ('a.jpg', 'b.jpg')"));
        // The pictures were written to the cache directory, so finding b.jpg under the files
        // directory shows that saving copied it there.
        assertTrue(new File(app.getFilesDir(), "b.jpg").exists());

        // Handing the editor's result back makes the day list reload and show the new memo.
        shadowOf(day).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        View written = row(day, 0);
        assertEquals("장보기 영수증", text(written, R.id.itemMemoTextView));
        // The row shows the memo's photo count in parentheses.
        assertEquals("(2)", text(written, R.id.itemMemoListCountTextView));
        click(written.findViewById(R.id.itemMemoListImageView));
        Intent viewer = shadowOf(day).getNextStartedActivity();
        assertEquals(PhotoTabActivity.class.getName(), viewer.getComponent().getClassName());
        // The memo's photos open in PhotoTabActivity with TYPE 1.
        assertEquals(1, viewer.getIntExtra("TYPE", -1));
    }

    @Test
    public void aPictureWithNoFilePathIsLeftOutAndTheOthersAreSaved() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Storage is granted in advance, so the photo button starts the picker at once with no
        // notice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MemoActivity memos = memoScreen();
        click(memos.findViewById(R.id.memoFab));
        MemoEditActivity edit = next(memos, MemoEditActivity.class);
        click(edit.findViewById(R.id.memoInsertPhotoTextView));
        ClipData picked = ClipData.newRawUri("", picture("a.jpg"));
        // This uri has no path parameter, so Gallery's _data is null and the picture is left out.
        picked.addItem(new ClipData.Item(Uri.parse("content://gallery/images")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, result);

        ListView photos = edit.findViewById(R.id.memoInsertListView);
        View photoRow = photos.getAdapter().getView(1, null, photos);
        // Only one picture was kept, so the second slot is hidden.
        assertEquals(View.GONE, photoRow.findViewById(R.id.itemInsertFrameLayout2).getVisibility());
        ((EditText) edit.findViewById(R.id.memoInsertMemoEditText)).setText("영수증");
        click(edit.findViewById(R.id.memoInsertSaveTextView));
        assertTrue(edit.isFinishing());
        // The dropped picture does not stop the save, and a.jpg gets its PHOTO row.
        assertEquals(1, count("SELECT COUNT(*) FROM PHOTO WHERE uripath = 'a.jpg'"));
    }

    @Test
    public void anEmptyTextIsRefused() {
        MemoActivity memos = memoScreen();
        click(memos.findViewById(R.id.memoFab));
        MemoEditActivity edit = next(memos, MemoEditActivity.class);
        // No text was typed, so the save is refused.
        click(edit.findViewById(R.id.memoInsertSaveTextView));

        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("메모 내용을 입력해주세요.", message(refusal));
        assertFalse(edit.isFinishing());
        // The refusal leaves the editor open and writes no memo.
        assertEquals(0, count("SELECT COUNT(*) FROM MEMO"));
    }

    @Test
    public void theKeywordSearchKeepsTheMatchingMemos() throws Exception {
        memo("점심 약속", null);
        memo("저녁 장보기", null);
        MemoActivity memos = memoScreen();
        // Both seeded memos are listed before the search.
        assertEquals(2, ((ListView) memos.findViewById(R.id.memoListView)).getAdapter().getCount());

        click(memos.findViewById(R.id.memoSearchTextView));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.hsDialogSearchMemoEditText)).setText("장보기");
        // Confirming the search keeps only the matching memo and shows the indicator that the list
        // is filtered.
        click(search.findViewById(R.id.hsDialogSearchButton2));

        assertEquals(1, ((ListView) memos.findViewById(R.id.memoListView)).getAdapter().getCount());
        assertEquals("저녁 장보기", ((TextView) row(memos, 0).findViewById(R.id.itemMemoTextView)).getText().toString());
        assertEquals(View.VISIBLE, memos.findViewById(R.id.memoSearchEventTextView).getVisibility());
    }

    @Test
    public void aRowsDeleteRemovesTheMemoAndItsPhotos() throws Exception {
        memo("지울 메모", "x.jpg");
        MemoActivity memos = memoScreen();
        click(row(memos, 0).findViewById(R.id.itemMemoDeleteTextView));
        press(R.id.HsDialogButton3);

        assertEquals(0, ((ListView) memos.findViewById(R.id.memoListView)).getAdapter().getCount());
        // Summing the two counts checks in one assert that both the memo and its photo row are
        // gone.
        assertEquals(0, count("SELECT COUNT(*) FROM MEMO") + count("SELECT COUNT(*) FROM PHOTO"));
    }

    private MemoInfoActivity readFirst(MemoActivity memos) {
        ListView list = memos.findViewById(R.id.memoListView);
        // A click on row 0 opens the reading screen.
        list.performItemClick(row(memos, 0), 0, 0);
        return next(memos, MemoInfoActivity.class);
    }

    @Test
    public void aRowOpensTheMemoToReadEditAndDelete() throws Exception {
        int id = memo("우유 사기", "p.jpg");
        MemoInfoActivity info = readFirst(memoScreen());
        // The date line is formatted by AppUtils.formatDateWithWeekday from today's calendar.
        assertEquals(AppUtils.formatDateWithWeekday(today), text(info, R.id.memoInfoDateTextView));
        assertEquals("우유 사기", text(info, R.id.memoInfoMemoTextView));

        click(info.findViewById(R.id.memoInfoUpdateTextView));
        Intent editIntent = shadowOf(info).peekNextStartedActivity();
        // The edit intent carries the memo's id as MEMO_ID.
        assertEquals(id, editIntent.getIntExtra("MEMO_ID", -1));
        MemoEditActivity edit = next(info, MemoEditActivity.class);
        EditText memoEdit = edit.findViewById(R.id.memoInsertMemoEditText);
        assertEquals("우유 사기", memoEdit.getText().toString());
        memoEdit.setText("우유 두 개 사기");
        click(edit.findViewById(R.id.memoInsertSaveTextView));
        // Once the result comes back, the reading screen shows the saved text. The photo row
        // survives an edit that only changed the text.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals("우유 두 개 사기", text(info, R.id.memoInfoMemoTextView));
        assertEquals(1, count("SELECT COUNT(*) FROM PHOTO WHERE uripath = 'p.jpg'"));

        // Deleting from the reading screen is confirmed through the dialog, finishes with
        // RESULT_OK, and removes the memo along with its photo.
        click(info.findViewById(R.id.memoInfoDeleteTextView));
        press(R.id.HsDialogButton3);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(0, count("SELECT COUNT(*) FROM MEMO") + count("SELECT COUNT(*) FROM PHOTO"));
    }

    @Test
    public void aMemoDeletedInTheEditorClosesItsReadingScreen() throws Exception {
        memo("곧 지울 메모", null);
        MemoInfoActivity info = readFirst(memoScreen());
        click(info.findViewById(R.id.memoInfoUpdateTextView));
        Intent editIntent = shadowOf(info).peekNextStartedActivity();
        MemoEditActivity edit = next(info, MemoEditActivity.class);
        click(edit.findViewById(R.id.memoInsertDeleteTextView));
        press(R.id.HsDialogButton3);

        // Handing back the editor's delete result makes the reading screen finish, because its
        // memo no longer exists.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertTrue(info.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM MEMO"));
    }
}
