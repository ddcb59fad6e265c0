// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine, not served): the renderer of one
// bar series.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
