/*
 * Opens TrafficActivity against the test server and checks three things: the picture and its time
 * appear, refresh replaces the bitmap, and a refresh after the server stops keeps the old picture
 * and toasts. The progress bar turning INVISIBLE marks the end of each fetch.
 */
package com.belmedor.fushunxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.fushunxing.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TrafficTest extends AppTestBase {

	/** The server's traffic picture with the time it arrived; refresh fetches a new one; a failed fetch toasts and keeps the picture. */
	@Test
	public void trafficPictureRefreshAndFailure() {
		// The minute is read before start and again after loading, so a fetch crossing from 09:59
		// to 10:00 passes with either.
		String before = now();
		TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)).setup().get();
		View progress = traffic.findViewById(R.id.progressBar);
		ImageView photo = traffic.findViewById(R.id.photoView);
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		Bitmap first = picture(photo);
		assertNotNull(first);
		assertTrue(Arrays.asList("发布时间: " + before, "发布时间: " + now())
				.contains(((TextView) traffic.findViewById(R.id.tv_time)).getText().toString()));

		traffic.findViewById(R.id.btn_refresh).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		Bitmap second = picture(photo);
		assertNotNull(second);
		// A different Bitmap instance shows a new picture was decoded.
		assertNotSame(first, second);

		server.stop();
		traffic.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		// The same instance: a failed fetch leaves the ImageView untouched.
		assertSame(second, picture(photo));
	}

	private static Bitmap picture(ImageView photo) {
		return photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
