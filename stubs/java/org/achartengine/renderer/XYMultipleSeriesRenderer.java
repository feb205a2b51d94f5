// Stand-in for AChartEngine (served by no registry): how a chart is drawn. Axis ranges, margins,
// axes, label size and colour, bar spacing and the x text labels are used by the view; the other
// settings are accepted and ignored: the view draws no legend, grid, numeric labels or margin
// colour and does not zoom or pan.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public double xMin = 0, xMax = 10, yMin = 0, yMax = 10;
	public int[] margins = { 20, 30, 10, 20 };
	public boolean showAxes = true;
	public float labelsTextSize = 10;
	public int xLabelsColor = Color.LTGRAY;
	public double barSpacing;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setMarginsColor(int color) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setXRoundedLabels(boolean rounded) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}
}
