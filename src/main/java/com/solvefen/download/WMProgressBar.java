/*
 * Custom View that fills its width in proportion to current/max and redraws after either setter.
 * It has only the constructor used for inflation from XML.
 */
package com.solvefen.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar: the part reached in green over the rest in grey.
 */
public class WMProgressBar extends View {
	private final Paint mPaint = new Paint();
	private float mMaxCount = 100f;
	private float mCurrentCount = 0f;

	public WMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		mMaxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		mCurrentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ratio is capped at 1, so counts above max fill the whole bar. With max 100 and
		// current 40 on a 200 px view, green covers 0 to 80 and grey covers 80 to 200.
		float reached = getWidth() * Math.min(mCurrentCount / mMaxCount, 1f);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawRect(reached, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.rgb(0x2e, 0x9e, 0x44));
		canvas.drawRect(0, 0, reached, getHeight(), mPaint);
	}
}
