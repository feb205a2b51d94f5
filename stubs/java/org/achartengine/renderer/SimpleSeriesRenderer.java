// Stand-in for AChartEngine (served by no registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	public int color = Color.BLUE;
	public float chartValuesTextSize = 10;
	public boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}
