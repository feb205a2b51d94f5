// Stand-in for the spider-web score view library (served by no registry): draws a web of one axis
// per score (the first pointing up, the others following clockwise) with four levels, and the
// polygon of score / maxScore on each axis, outlined in the score stroke colour and lightly filled
// with it. With no scores it draws nothing. The web's radius is half the smaller side less the
// largest padding.
package me.xiaopan.swsv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SpiderWebScoreView extends View {
	private static final int LEVELS = 4;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMaxScore = 100f;
	private float[] mScores = new float[0];
	private int mScoreStrokeColor = Color.RED;

	public SpiderWebScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(2f);
	}

	public void setScores(float maxScore, float[] scores) {
		mMaxScore = maxScore;
		mScores = scores;
		invalidate();
	}

	public void setScoreStrokeColor(int color) {
		mScoreStrokeColor = color;
		invalidate();
	}

	public float getMaxScore() {
		return mMaxScore;
	}

	public float[] getScores() {
		return mScores;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mScores.length;
		int pad = Math.max(Math.max(getPaddingLeft(), getPaddingRight()), Math.max(getPaddingTop(), getPaddingBottom()));
		float radius = Math.min(getWidth(), getHeight()) / 2f - pad;
		if (n == 0 || radius <= 0)
			return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.LTGRAY);
		for (int level = 1; level <= LEVELS; level++)
			canvas.drawPath(polygon(cx, cy, radius * level / LEVELS, null), mPaint);
		for (int i = 0; i < n; i++)
			canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(angle(i, n)), cy + radius * (float) Math.sin(angle(i, n)), mPaint);
		Path score = polygon(cx, cy, radius, mScores);
		mPaint.setColor(mScoreStrokeColor);
		canvas.drawPath(score, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(60);
		canvas.drawPath(score, mPaint);
	}

	/** Angle of axis i of n, in radians: axis 0 points up, the others follow clockwise. */
	static double angle(int i, int n) {
		return -Math.PI / 2 + 2 * Math.PI * i / n;
	}

	private Path polygon(float cx, float cy, float radius, float[] scores) {
		Path path = new Path();
		int n = mScores.length;
		for (int i = 0; i < n; i++) {
			float r = radius;
			if (scores != null)
				r *= mMaxScore > 0 ? Math.max(0f, Math.min(1f, scores[i] / mMaxScore)) : 0f;
			float x = cx + r * (float) Math.cos(angle(i, n)), y = cy + r * (float) Math.sin(angle(i, n));
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		path.close();
		return path;
	}
}
