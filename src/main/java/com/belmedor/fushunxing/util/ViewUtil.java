/*
 * Builds map marker views by inflating bus_marker and filling its text and icon, and can render
 * one to a drawable. It also rotates icon bitmaps, and shows a one-time sequence of full-screen
 * guide images per activity, remembered in SharedPreferences.
 */
package com.belmedor.fushunxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;

import java.util.List;

public class ViewUtil {
	public static Drawable getDrawable(String text, Context context,
			int resourceId) {
		View view = getView(text, context, resourceId);
		// Measuring with UNSPECIFIED lets the view take its natural wrap size, and layout then
		// fixes that size so the drawing cache can be rendered.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);

		// Copies the cached bitmap, so the returned drawable does not depend on the view's cache.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
		return new BitmapDrawable(null, bitmap);
	}

	public static View getView(String text, Context context, int resourceId) {
		View view = LayoutInflater.from(context).inflate(R.layout.bus_marker,
				null);
		TextView t = (TextView) view.findViewById(R.id.text);
		t.setText(text);
		ImageView c = (ImageView) view.findViewById(R.id.icon);

		// The cast needs resourceId to be a bitmap resource, not a shape or vector drawable.
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(
				resourceId)).getBitmap();
		c.setImageBitmap(rotateBitmap(bitmap, 0));
		return view;

	}

	/** angle: 图标旋转角度; textSize: 文字大小 */
	public static View getView(String text, Context context, int angle,
			int resourceId, double textSize) {
		// Reuses the base view, then replaces its unrotated icon with the rotated one and sets the
		// text size.
		View view = getView(text, context, resourceId);
		((TextView) view.findViewById(R.id.text)).setTextSize((float) textSize);
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(
				resourceId)).getBitmap();
		((ImageView) view.findViewById(R.id.icon)).setImageBitmap(rotateBitmap(bitmap, angle));
		return view;
	}

	/**
	 * 旋转绘制位图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, double angle) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Angle is in degrees. createBitmap sizes its output to the rotated bounds, so a 40x20
		// bitmap turned by 90 comes back 20x40.
		matrix.setRotate((float) angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public static void setGuidImage(final Activity act, int id, final List<Integer> list, String PREFERENCES_NAME) {
		// 设置图片资源
		SharedPreferences sp = act.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		// The key includes the activity's class name, so each activity shows its guide once,
		// independently of the others.
		final String firstKey = act.getClass().getName() + "_firstLogin";
		// Written only when missing, so a stored false from an earlier run is never reset to true.
		if (!sp.contains(firstKey)) {
			editor.putBoolean(firstKey, true);
			editor.commit();
		}
		if (sp.getBoolean(firstKey, true)) {
			View view = act.getWindow().getDecorView().findViewById(id);
			ViewParent parentView = view.getParent();
			// The overlay is added only when the target view's parent is a FrameLayout. Otherwise
			// nothing is shown and the flag stays true.
			if (parentView instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parentView;
				final ImageView guideImage = new ImageView(act
						.getApplication());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// The list must not be empty. Each tap removes its head, so the caller's list is
				// changed in place.
				guideImage.setImageResource(list.get(0));
				guideImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With three images, the first two taps move to the next image and the
						// third removes the overlay and stores false.
						if (list.size() > 1) {
							list.remove(0);
							guideImage.setImageResource(list.get(0));
						} else {
							frameLayout.removeView(guideImage);
							editor.putBoolean(firstKey, false);
							editor.commit();
						}
					}
				});
				// Added last, so it draws above the FrameLayout's other children.
				frameLayout.addView(guideImage);
			}
		}
	}
}
