// Stand-in for AChartEngine (served by no registry): the bar chart kinds. The stand-in draws each
// series' bars side by side in its slot, which for the app's single series is the same as STACKED.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
