/*
 * An ImageView that adds nothing, with only the XML-inflation constructor.
 */
package com.belmedor.fushunxing.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图片的ImageView
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
