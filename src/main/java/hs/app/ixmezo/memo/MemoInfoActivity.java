/*
 * Shows one saved memo, chosen by the MEMO_ID extra, with its date, its text and its first linked
 * photo, and lets the user delete or edit it. onCreate binds the views and click listeners, then
 * initData creates the DAO and preferences and calls loadMemo, and applyStyle themes the screen
 * last. Deleting removes the memo row and its photo rows in one transaction and returns RESULT_OK
 * to the caller. Editing opens MemoEditActivity with request code 0. An OK result from it is
 * passed on to this screen's caller and the memo is reloaded, which closes this screen if the memo
 * is gone.
 */
package hs.app.ixmezo.memo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ixmezo.dialog.HsDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.model.Slot;
import hs.app.ixmezo.model.Style;
import hs.app.ixmezo.tip.TipActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class MemoInfoActivity extends MainActivity2 {
    /**
     * Holds -1 when the intent carries no MEMO_ID. It is the key used by loadMemo, deleteMemo and
     * the edit intent.
     */
    private int memoId; // MEMO 테이블의 기본 key
    private MoneyDao dataAccess; // SQLite 접근 객체
    private IxmeZoPrefs preferences; // Shared Preference 객체
    private View backView; // 이전 View
    private TextView titleView; // 제목 텍스트 View
    private TextView tipView; // 팁 View
    private TextView dateView; // 날짜 View
    private TextView memoView; // 메모 View
    private ImageView photoView; // 이미지 View
    private ProgressBar progressBar; // Progress View
    private TextView deleteView; // 삭제 View
    private TextView updateView; // 업데이트 View

    /**
     * 화면 설정
     */
    private void applyStyle() {
        View mainView = findViewById(R.id.memoInfoTitleView);
        // The stored top colour must be a string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        mainView.setBackgroundColor(Color.parseColor(preferences.getTopColor()));

        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInfoTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInfoDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInfoUpdateTextView));

        // Size level 1 is used for the title, 3 for the tip and 2 for the body text and buttons.
        // Each result is applied in sp units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        updateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * 클래스 활용 객체 생성
     */
    private void initData() {
        Intent intent;

        dataAccess = new MoneyDao(database);
        preferences = new IxmeZoPrefs(context);
        intent = getIntent();
        // A missing extra gives -1. findMemo then decides whether anything loads; on null,
        // loadMemo closes the screen.
        memoId = intent.getIntExtra("MEMO_ID", -1);

        loadMemo();
    }

    /**
     * 메모 데이터를 삭제한다.
     *
     * @return 성공 여부
     */
    private boolean deleteMemo() {
        // Both deletes share one transaction. setTransactionSuccessful is reached only if neither
        // throws, so endTransaction in finally commits both or neither. It still runs when the
        // catch returns false. A key that matches no rows does not throw, so it still returns
        // true.
        try {
            database.beginTransaction();

            // 메모 삭제
            database.delete("MEMO", "id = ?", new String[]{memoId + ""});

            // 해당일자의 메모에 연결 된 사진(s)를 삭제한다.
            database.delete("PHOTO", "linkid = ?", new String[]{memoId + ""});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * 메모 데이터를 로딩한다.
     */
    private void loadMemo() {
        String uri;
        Calendar calendar;

        // This also runs again after an edit, so the memo may no longer exist.
        Style style = dataAccess.findMemo(memoId);
        // The edit screen can delete the memo; with it gone there is nothing left to show.
        if (style == null) {
            finish();
            return;
        }
        uri = "";
        // Only the first linked photo is shown, and its label is used as the image URI. A missing
        // photo or a null or empty label leaves uri empty and hides both the image and the
        // progress bar.
        ArrayList<Slot> list = dataAccess.listPhotosForLink(style.getRank());
        Slot photo = null;
        if (list.size() > 0) photo = list.get(0);

        if (photo != null) if (photo.getLabel() != null) if (!photo.getLabel().equals(""))
            uri = photo.getLabel();

        if (!uri.equals("")) {
            new ImageLoader().load(context, uri, photoView, progressBar, true, 1);
        } else {
            progressBar.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
        }
        calendar = Calendar.getInstance();
        // Calendar.set(year, month, date) takes these three values, with the month zero-based. The
        // time of day stays the current one, and only the date with its weekday is displayed.
        calendar.set(style.getColor(), style.getSize(), style.getWeight());
        dateView.setText(AppUtils.formatDateWithWeekday(calendar));
        memoView.setText(style.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results other than RESULT_OK are ignored. Request code 0 comes only from the update
        // button.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0) {
            // Passing the OK result upward lets the screen that opened this one refresh, even if
            // the user then leaves with the back view.
            setResult(resultCode);
            loadMemo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memo_info);
        backView = findViewById(R.id.memoInfoBackView);
        titleView = findViewById(R.id.memoInfoTitleTextView);
        tipView = findViewById(R.id.memoInfoTipTextView);
        dateView = findViewById(R.id.memoInfoDateTextView);
        memoView = findViewById(R.id.memoInfoMemoTextView);
        photoView = findViewById(R.id.memoInfoPhotoImageView);
        progressBar = findViewById(R.id.memoInfoPhotoProgressBar);
        deleteView = findViewById(R.id.memoInfoDeleteTextView);
        updateView = findViewById(R.id.memoInfoUpdateTextView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 16);
                startActivity(intent);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HsDialog dialog = new HsDialog(context);

                dialog.setDialogTitle("알림");
                dialog.setMessage("메모를 삭제하시겠습니까?");
                dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });
                // Only the third button acts. The second is given an empty listener, so cancelling
                // changes nothing.
                dialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // On success the screen returns RESULT_OK and closes. On failure it stays
                        // open with the memo still shown.
                        if (deleteMemo()) {
                            AppUtils.showToast(context, "삭제에 성공하였습니다.");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showToast(context, "삭제에 실패하였습니다. 개발자에게 문의해주세요.");
                        }
                    }
                });
                dialog.show();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context, MemoEditActivity.class);
                // The request code 0 used here is the one onActivityResult checks before
                // reloading.
                intent.putExtra("MEMO_FLAG", 2);
                intent.putExtra("MEMO_ID", memoId);
                startActivityForResult(intent, 0);
            }
        });

        // initData must run before applyStyle because it creates preferences, which
        // the title colour is read from. It also fills the views bound above.
        initData();
        applyStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the image held by photoView when the screen is destroyed.
        AppUtils.recycleImage(photoView);
    }
}
