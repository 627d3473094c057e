/*
 * A base screen that sets context to itself and registers with ActivityStackControlUtil on create,
 * then unregisters on destroy.
 */
package com.belmedor.fushunxing.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class BaseActivity extends Activity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps any value a subclass has already set.
		if (context == null)
			context = this;
		ActivityStackControlUtil.getActivityStackControlUtil().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the registry stops returning this activity while it
		// is being torn down.
		ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(this);
		super.onDestroy();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
