/*
 * A square image view: after normal measurement, the longer side is cut down to the shorter one.
 */
package app.ixmezo.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// 이미지뷰 상속 클래스
public class HsImageView extends AppCompatImageView {
    public HsImageView(Context context) {
        super(context);
    }
    public HsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // 가로, 세로 중 짧은 쪽에 맞추어 정사각형으로 만든다.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Measured 300x200 becomes 200x200. Equal sides take the else branch and stay unchanged.
        if(width > height) setMeasuredDimension(height, height);
        else setMeasuredDimension(width, width);
    }
}
