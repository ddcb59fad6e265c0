// Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine, not served): the colour of
// one pie slice or bar series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
