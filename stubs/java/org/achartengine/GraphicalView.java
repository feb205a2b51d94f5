// Stand-in for AChartEngine (served by no registry): a view drawing a bar chart of the dataset
// with the renderer: per point one bar from the y minimum up to its value in the series' colour,
// the x text labels under the bars, the value above each bar when the series displays values,
// and the two axes when shown. Values outside the y range are clipped to it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] m = r.margins;
		float valueSize = 0;
		for (SimpleSeriesRenderer s : r.seriesRenderers)
			valueSize = Math.max(valueSize, s.displayChartValues ? s.chartValuesTextSize : 0);
		float left = m[1], top = m[0] + valueSize * 1.3f;
		float right = getWidth() - m[3], bottom = getHeight() - m[2] - r.labelsTextSize * 1.5f;
		if (right <= left || bottom <= top || r.xMax <= r.xMin || r.yMax <= r.yMin)
			return;
		float slot = (float) ((right - left) / (r.xMax - r.xMin));
		int count = mDataset.getSeriesCount();
		float barWidth = (float) (slot / (1 + r.barSpacing)) / Math.max(count, 1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int si = 0; si < count; si++) {
			XYSeries series = mDataset.getSeriesAt(si);
			SimpleSeriesRenderer s = r.seriesRenderers.get(Math.min(si, r.seriesRenderers.size() - 1));
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - r.xMin) * slot) - barWidth * count / 2 + barWidth * si;
				double v = Math.max(r.yMin, Math.min(r.yMax, series.getY(i)));
				float y = bottom - (float) ((v - r.yMin) / (r.yMax - r.yMin) * (bottom - top));
				mPaint.setColor(s.color);
				canvas.drawRect(x, y, x + barWidth, bottom, mPaint);
				if (s.displayChartValues) {
					mPaint.setTextSize(s.chartValuesTextSize);
					double value = series.getY(i);
					String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
					canvas.drawText(text, x + barWidth / 2, y - s.chartValuesTextSize * 0.3f, mPaint);
				}
			}
		}
		mPaint.setColor(r.xLabelsColor);
		mPaint.setTextSize(r.labelsTextSize);
		for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
			float x = left + (float) ((label.getKey() - r.xMin) * slot);
			canvas.drawText(label.getValue(), x, bottom + r.labelsTextSize * 1.2f, mPaint);
		}
		if (r.showAxes) {
			mPaint.setColor(Color.GRAY);
			canvas.drawLine(left, bottom, right, bottom, mPaint);
			canvas.drawLine(left, top, left, bottom, mPaint);
		}
	}
}
