/*
 * Downloads one traffic image from the server on a background thread and shows it in the
 * PhotoView, stamped with the local time it arrived. onCreate builds the main-thread Handler,
 * binds the views and starts the first load. loadImage shows the progress bar and starts a thread
 * that calls getbitmap, then posts message 0 with the bitmap or message 1 on any exception. The
 * handler hides the progress bar in both cases. The refresh button starts a new load only while no
 * load is showing progress. onDestroy clears queued messages and nulls the handler, so a late
 * result is dropped.
 */
package com.belmedor.fushunxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;
import com.belmedor.fushunxing.view.photoview.PhotoView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 路况信息显示
 *
 */
public class TrafficActivity extends BaseActivity implements OnClickListener {

	private Button btnback,btn_refresh;
	private PhotoView photoView;
	private TextView tv_time;
	private ProgressBar progressBar;
	/* 更新UI */
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// views bound below.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 加载完成
					progressBar.setVisibility(View.INVISIBLE);
					// The bitmap can be null without an exception, because getbitmap returns null
					// for a non-200 status or undecodable data, so case 0 also covers that.
					Bitmap bm = (Bitmap) msg.obj;
					photoView.setImageBitmap(bm);
					// The time is the device clock when the result arrived, not a time from the
					// server, for example "发布时间: 14:05".
					tv_time.setText("发布时间: "+new SimpleDateFormat("HH:mm").format(new Date()));
					break;
				case 1:// 加载失败
					progressBar.setVisibility(View.INVISIBLE);
					showShortToast("获取失败");
					break;
				}
			}
		};
		setContentView(R.layout.activity_traffic);
		tv_time=(TextView)findViewById(R.id.tv_time);
		photoView=(PhotoView)findViewById(R.id.photoView);
		btnback=(Button)findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);
		btn_refresh=(Button)findViewById(R.id.btn_refresh);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		btn_refresh.setOnClickListener(this);
		loadImage();
	}


	/**
	 * Blocking network call that must run off the main thread. Network failures propagate as
	 * exceptions, and any status other than 200 (for example 304 or 404) gives null.
	 */
	public Bitmap getbitmap(String imageUri) throws Exception {
		Bitmap bitmap = null;
		HttpGet getMethod = new HttpGet(imageUri);
		HttpResponse response = NetworkCheck.getHttpClient(context).execute(getMethod);// 发起GET请求
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();// 获取响应实体
			InputStream imgStream = entity.getContent();
			bitmap = BitmapFactory.decodeStream(imgStream);// 读取图片数据
		}
		// Reads what is left and closes the stream, so the connection is released.
		if (response.getEntity() != null)
			response.getEntity().consumeContent();

		return bitmap;
	}

	private void loadImage() {
		// Touches a view, so it must be called on the main thread, as onCreate and onClick are.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message message = new Message();
				Bitmap mBitmap = null;
				try {
					mBitmap = getbitmap(ServerURL.getChangXing());
					message.what = 0;
					message.obj = mBitmap;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 1;
				}
				// handler is set to null in onDestroy, so a download that finishes after the
				// activity is gone is dropped. It is read once, as onDestroy may null it meanwhile.
				Handler h = handler;
				if (h != null)
					h.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops results that were queued before destruction, so handleMessage never runs against a
		// destroyed activity.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// isShown is true while a load is in progress, so repeated taps cannot start
			// overlapping download threads.
			if(!progressBar.isShown())
				loadImage();
			break;
		}
	}
}
