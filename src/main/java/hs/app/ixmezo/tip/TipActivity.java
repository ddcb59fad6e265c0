/*
 * Shows a help screen selected by the integer TIP_CODE intent extra. The code is mapped through
 * two parallel switch tables: one gives a title with " 도움말" appended, and the other gives a string
 * resource rendered as HTML. The theme colour and text sizes from preferences are then applied.
 * Tapping the back view closes the activity. Codes 0 to 30 are mapped. Any other code, including
 * the -1 used when the extra is missing, gives the title " 도움말" and an empty body.
 */
package hs.app.ixmezo.tip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class TipActivity extends MainActivity2 {

    private View backView;
    private TextView titleTextView, tipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_tip);

        // 뷰 초기화
        backView = findViewById(R.id.tipBackView);
        titleTextView = (TextView) findViewById(R.id.tipTitleTextView);
        tipTextView = (TextView) findViewById(R.id.tipTextView);

        // 클릭 이벤트 추가
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 팁 타입에 따라 셋팅
        Intent intent = getIntent();
        // -1 matches no case in either switch, so a missing extra shows an empty help body instead
        // of failing.
        int tipCode = intent.getIntExtra("TIP_CODE", -1);
        // For example, TIP_CODE 4 gives the title "월 달력 도움말".
        titleTextView.setText(getTipTitle(tipCode) + " 도움말");
        tipTextView.setText(AppUtils.fromHtml(getTipBody(tipCode)));

        // 디자인 처리
        applyTheme();
    }

    // 팁 타입에 따른 팁 제목 반환
    private String getTipTitle(int tipCode){
        String tipTitle = "";

        // The numbering must match the switch in getTipBody. A new tip needs the same case number
        // in both tables, or its title and body will not correspond.
        switch(tipCode){
            case 0: tipTitle = "메인"; break;
            case 1: tipTitle = "입력"; break;
            case 2: tipTitle = "수정"; break;
            case 3: tipTitle = "내역"; break;
            case 4: tipTitle = "월 달력"; break;
            case 5: tipTitle = "연 달력"; break;
            case 6: tipTitle = "통계화면"; break;
            case 7: tipTitle = "통계목록"; break;
            case 8: tipTitle = "카테고리"; break;
            case 9: tipTitle = "카테고리 추가"; break;
            case 10: tipTitle = "카테고리 수정"; break;
            case 11: tipTitle = "용돈 설정"; break;
            case 12: tipTitle = "용돈 추가"; break;
            case 13: tipTitle = "용돈 수정"; break;
            case 14: tipTitle = "데이터 백업 복구"; break;
            case 15: tipTitle = "메모 목록"; break;
            case 16: tipTitle = "메모"; break;
            case 17: tipTitle = "메모 입력"; break;
            case 18: tipTitle = "메모 수정"; break;
            case 19: tipTitle = "상태 설정"; break;
            case 20: tipTitle = "테마 및 글자 크기 설정"; break;
            case 21: tipTitle = "위젯 설정"; break;
            case 22: tipTitle = "반복 설정"; break;
            case 23: tipTitle = "반복 추가"; break;
            case 24: tipTitle = "반복 수정"; break;
            case 25: tipTitle = "시작일 및 화폐 설정"; break;
            case 26: tipTitle = "엑셀 파일 만들기"; break;
            case 27: tipTitle = "잔액"; break;
            case 28: tipTitle = "목표"; break;
            case 29: tipTitle = "목표 추가"; break;
            case 30: tipTitle = "목표 수정"; break;
        }

        return tipTitle;
    }

    // 팁 타입에 따른 팁 내용 반환
    private String getTipBody(int tipCode){
        // 0 serves as "no resource" because generated Android resource IDs are never zero.
        int code = 0;
        String message = "";

        switch(tipCode){
            case 0: code = R.string.tipMain; break;
            case 1: code = R.string.tipInsert; break;
            case 2: code = R.string.tipUpdate; break;
            case 3: code = R.string.tipList; break;
            case 4: code = R.string.tipMonth; break;
            case 5: code = R.string.tipYear; break;
            case 6: code = R.string.tipStats; break;
            case 7: code = R.string.tipStatsList; break;
            case 8: code = R.string.tipCategory; break;
            case 9: code = R.string.tipCategoryInsert; break;
            case 10: code = R.string.tipCategoryUpdate; break;
            case 11: code = R.string.tipPocket; break;
            case 12: code = R.string.tipPocketInsert; break;
            case 13: code = R.string.tipPocketUpdate; break;
            case 14: code = R.string.tipData; break;
            case 15: code = R.string.tipMemo; break;
            case 16: code = R.string.tipMemoInfo; break;
            case 17: code = R.string.tipMemoInsert; break;
            case 18: code = R.string.tipMemoUpdate; break;
            case 19: code = R.string.tipPanda; break;
            case 20: code = R.string.tipColor; break;
            case 21: code = R.string.tipWidget; break;
            case 22: code = R.string.tipAuto; break;
            case 23: code = R.string.tipAutoInsert; break;
            case 24: code = R.string.tipAutoUpdate; break;
            case 25: code = R.string.tipStartSymbol; break;
            case 26: code = R.string.tipExcel; break;
            case 27: code = R.string.tipBalance; break;
            case 28: code = R.string.tipPurpose; break;
            case 29: code = R.string.tipPurposeInsert; break;
            case 30: code = R.string.tipPurposeUdate; break;
        }

        // Without this guard, an unknown code would call getString(0), which throws
        // Resources.NotFoundException.
        if(code != 0)
            message = getString(code);

        return message;
    }

    // 앱 테마 및 글자 크기 적용
    private void applyTheme(){

        // 앱 테마 불러오기
        IxmeZoPrefs pref = new IxmeZoPrefs(this);

        // The top colour from preferences goes through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        findViewById(R.id.tipTitleView).setBackgroundColor(Color.parseColor(pref.getTopColor()));
        // The title uses text-size level 1 and the body level 3 from AppUtils, both in scaled
        // pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

    }
}
