/*
 * Centres a left icon and its single-line text together as one block. Gravity is forced to left,
 * and onDraw shifts the canvas right by half of the unused content width before TextView draws.
 */
package com.belmedor.fushunxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中显示的TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float bodyWidth = getPaint().measureText(getText().toString())
					+ left.getIntrinsicWidth() + getCompoundDrawablePadding();
			// Example: content width 300, text 100, icon 24 and drawable padding 8 give a block of
			// 132, so the shift is (300 - 132) / 2 = 84.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
