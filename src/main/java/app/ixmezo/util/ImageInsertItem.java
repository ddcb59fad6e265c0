/*
 * Builds a row of three image slots from one layout and hands their parts to callers. The
 * constructor inflates the layout into this LinearLayout and looks up, for each slot, a container
 * view, two image views and a progress bar. The getters return these same cached views, so callers
 * can switch what each slot shows.
 */
package app.ixmezo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import hs.app.ixmezo.R;

public class ImageInsertItem extends LinearLayout {
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView noIv1;
    private ImageView noIv2;
    private ImageView noIv3;
    private ProgressBar pb1;
    private ProgressBar pb2;
    private ProgressBar pb3;
    private View fv1;
    private View fv2;
    private View fv3;

    /**
     * Only this one-argument constructor exists, so the view is created in code; inflating it from
     * XML would need a (Context, AttributeSet) constructor.
     */
    public ImageInsertItem(Context context) {
        super(context);

        LayoutInflater i = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Passing attachToRoot as true adds the inflated children to this view, so the
        // findViewById calls below search its own subtree.
        i.inflate(R.layout.item_insert_image, this, true);

        fv1 = findViewById(R.id.itemInsertFrameLayout1);
        iv1 = (ImageView) findViewById(R.id.itemInsertImageView1);
        noIv1 = (ImageView) findViewById(R.id.itemInsertNoImageView1);
        pb1 = (ProgressBar) findViewById(R.id.itemInsertProgressBar1);

        fv2 = findViewById(R.id.itemInsertFrameLayout2);
        iv2 = (ImageView) findViewById(R.id.itemInsertImageView2);
        noIv2 = (ImageView) findViewById(R.id.itemInsertNoImageView2);
        pb2 = (ProgressBar) findViewById(R.id.itemInsertProgressBar2);

        fv3 = findViewById(R.id.itemInsertFrameLayout3);
        iv3 = (ImageView) findViewById(R.id.itemInsertImageView3);
        noIv3 = (ImageView) findViewById(R.id.itemInsertNoImageView3);
        pb3 = (ProgressBar) findViewById(R.id.itemInsertProgressBar3);
    }

    public View getFv1() {
        return fv1;
    }

    public View getFv2() {
        return fv2;
    }

    public View getFv3() {
        return fv3;
    }

    public ImageView getIv1() {
        return iv1;
    }

    public ImageView getIv2() {
        return iv2;
    }

    public ImageView getIv3() {
        return iv3;
    }

    public ImageView getNoIv1() {
        return noIv1;
    }

    public ImageView getNoIv2() {
        return noIv2;
    }

    public ImageView getNoIv3() {
        return noIv3;
    }

    public ProgressBar getPb1() {
        return pb1;
    }

    public ProgressBar getPb2() {
        return pb2;
    }

    public ProgressBar getPb3() {
        return pb3;
    }
}
