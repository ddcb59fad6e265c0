// Stand-in for AChartEngine's BarChart (org.achartengine, not served): only its Type, which
// ChartFactory takes; GraphicalView does the drawing.
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT
    }
}
