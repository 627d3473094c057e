/*
 * Splash screen that hands over to MainActivity, optionally showing a server-supplied ad first.
 * onCreate schedules runGoNext to jump after five seconds and asks updateTimeHandler to start
 * loadImgad after two. A reply cancels that jump, picks one ad at random and loads its image. When
 * the image arrives, the ad layout replaces the background and a once-per-second countdown on the
 * skip button runs down to the jump. The skip button, the countdown, the fallback, the network,
 * JSON and image failure callbacks, and onRestart all go through startActivityDelayed, which opens
 * MainActivity once.
 */
package com.belmedor.fushunxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.Random;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {


	Button btn_gonext;

	ImageView img_ad;
	RelativeLayout layout_ad;
	LinearLayout layout_bg;
	/**
	 * Countdown seconds for the ad. Trace: the first tick shows 4s and sets count to 3; ticks one
	 * second apart then show 3s, 2s, 1s and 0s. The 0s tick drops count to -1 and jumps, about
	 * four seconds after the ad appears.
	 */
	int count = 4;
	final int HANDLER_CODE_TIMER = 1000;
	final int HANDLER_CODE_LOADING_ADIMG = 2000;
	final int ONE_SECOND = 1000;
	int goNextAfterSec = 2;

	Runnable runGoNext;

	/**
	 * Created on the main thread, so its messages and posted runnables run there and may touch the
	 * views.
	 */
	Handler updateTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CODE_TIMER) {
				btn_gonext.setText("跳过" + count + "s");

				count--;
				if (count >= 0) {
					updateTimeHandler.sendEmptyMessageDelayed(HANDLER_CODE_TIMER, ONE_SECOND);
				} else {
					startActivityDelayed();
				}

			} else if (msg.what == HANDLER_CODE_LOADING_ADIMG) {// 加载图片

				loadImgad();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.activity_loading);

		layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
		layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
		img_ad = (ImageView) findViewById(R.id.img_ad);
		btn_gonext = (Button) findViewById(R.id.btn_gonext);

		layout_ad.setVisibility(View.GONE);
		layout_bg.setVisibility(View.VISIBLE);
		btn_gonext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityDelayed();

			}
		});

		runGoNext = new Runnable() {

			@Override
			public void run() {
				startActivityDelayed();

			}
		};
		
		// Fallback if no ad reply arrives within about three seconds of the request sent at two
		// seconds. loadImgad cancels it when a reply comes.
		updateTimeHandler.postDelayed(runGoNext, 5 * ONE_SECOND);

		updateTimeHandler.sendEmptyMessageDelayed(HANDLER_CODE_LOADING_ADIMG, 2 * ONE_SECOND);

	}

	protected void onStop() {
		// A null token removes every pending tick, the fallback and a not-yet-started ad request,
		// so nothing fires while the screen is hidden.
		updateTimeHandler.removeCallbacksAndMessages(null);
		if (layout_ad != null) {
			layout_ad.removeAllViews();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop dropped the timers and the ad, so coming back goes on to the main screen.
		startActivityDelayed();
	}

	/** 开始主界面 */
	private void startActivityDelayed() {

		// drop pending timer ticks and the delayed jump so the main screen is opened only once; a
		// late ad reply or image callback finds the splash finishing and opens nothing
		if (isFinishing()) {
			return;
		}
		updateTimeHandler.removeCallbacksAndMessages(null);

		startActivity(new Intent(context, MainActivity.class));
		finish();
		// Slide transition for the hand-over.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void loadImgad() {
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_adLoading, null, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					// Once a reply arrives, the fallback is cancelled. The next step then comes
					// from the countdown, the skip button or one of the failure branches.
					updateTimeHandler.removeCallbacks(runGoNext);
					JSONArray jsArray = new JSONArray(t.toString());
					// An empty array skips the ad, which also keeps nextInt from being called with
					// zero, where it would throw.
					if (jsArray.length() > 0) {
						Random rd = new Random();
						int index = rd.nextInt(jsArray.length());

						JSONObject obj = jsArray.getJSONObject(index);
						final String imgUrl = ServerURL.IP + obj.optString("path");
						final String url = obj.optString("url");
						// A missing url key leaves the ad without a click action, since optString
						// then returns an empty string.
						if (!TextUtils.isEmpty(url)) {
							img_ad.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the ad link with ACTION_VIEW in whatever app handles
									// it.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									context.startActivity(intent);
								}
							});
						}
                        ((AppContext) getApplication()).imageLoader.displayImage(imgUrl, img_ad, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// An image that fails to load skips the ad.
								startActivityDelayed();

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								img_ad.setImageBitmap(loadedImage);
								layout_ad.setVisibility(View.VISIBLE);
								layout_bg.setVisibility(View.GONE);
								// The countdown starts only now, so the ad gets its full time on
								// screen.
								updateTimeHandler.sendEmptyMessage(HANDLER_CODE_TIMER);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
					} else {
						startActivityDelayed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not a JSON array skips the ad.
					startActivityDelayed();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A request failure goes straight on to MainActivity.
				startActivityDelayed();

			}
		});
	}

}
