/*
 * Builds an AChartEngine stacked bar chart view from a list of KpiEntity values, one bar per
 * entry. getBarDataset puts each value into a single unnamed series in list order, and
 * getBarRenderer sets the one series color, font sizes and fixed axes, and labels bar n with
 * StringHelper.subStr applied to the n-th displayName with length 3. Both helpers read the same
 * list, which keeps labels and bars aligned.
 */
package com.alvivia.edu345.os.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.alvivia.edu345.os.entity.KpiEntity;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Android图表统计
 */
public class StatisticReport{
	public static View getChartView(Context context, int colorSale, int fontColor, int fontSize, List<KpiEntity> informations) {
		XYMultipleSeriesRenderer renderer = getBarRenderer(informations, colorSale,fontColor,fontSize);
		// STACKED with a single series draws plain bars, one per value.
		View chartView = ChartFactory.getBarChartView(context, getBarDataset(informations), renderer, BarChart.Type.STACKED);
		return chartView;
	}

	/**
	 * Builds a bar multiple series renderer to use the provided colors.
	 *
	 * @param informations
	 *            the values whose names label the x axis
	 * @return the bar multiple series renderer
	 */

	private static XYMultipleSeriesRenderer getBarRenderer(List<KpiEntity> informations, int colorSale,int fontColor,int fontSize) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(colorSale);
		r.setChartValuesTextSize(fontSize);
		r.setDisplayChartValues(true);
		renderer.addSeriesRenderer(r);
		renderer.setFitLegend(true);
		// The x range 0.5 to 12.5 fits twelve bars centred on 1 to 12; with panning off, a
		// thirteenth entry sits outside the view, and fewer entries leave empty slots.
		renderer.setXAxisMin(0.5D);
		renderer.setXAxisMax(12.5D);
		renderer.setYAxisMin(0.0D);
		renderer.setZoomEnabled(false, false);// 是否可缩放
		renderer.setPanEnabled(false);
		renderer.setShowLegend(false);
		renderer.setMargins(new int[] { 0, 0, 0, 0 });
		renderer.setShowAxes(true);
		renderer.setPanEnabled(false, false);
		// 0 turns off the automatic numeric labels, so the y axis shows none and the x axis shows
		// only the text labels added in the loop.
		renderer.setYLabels(0);
		renderer.setShowGrid(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabels(0);
		renderer.setLabelsTextSize(fontSize);// X、Y轴字体
		renderer.setBarSpacing(1.0D);
		renderer.setZoomButtonsVisible(false);// zoom按钮是否显示
		int count = 1;
		// The y axis stays 0 to 10 whatever the values are, since maxValue is not derived from the
		// data.
		double maxValue = 10d;
		for (KpiEntity information : informations) {
			// Positions start at 1 to match the x values CategorySeries.toXYSeries gives the
			// values in order.
			renderer.addXTextLabel(count, StringHelper.subStr(information.displayName, 3));
			renderer.setXLabelsColor(fontColor);
			renderer.setXRoundedLabels(true);
			count ++ ;
		}
		renderer.setYAxisMax(maxValue);

		return renderer;
	}

	/**
	 * Builds a bar multiple series dataset using the provided values.
	 * 
	 * @param informations
	 *            the values
	 * @return the XY multiple bar dataset
	 */

	private static XYMultipleSeriesDataset getBarDataset(List<KpiEntity> informations) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries("");
		for (KpiEntity information: informations) {
			// Value n becomes bar n at x = n, lining up with the label getBarRenderer puts at n.
			series.add(information.value);
		}

		dataset.addSeries(series.toXYSeries());
		return dataset;
	}



}
