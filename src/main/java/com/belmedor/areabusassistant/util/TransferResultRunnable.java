/*
 * Runs once a walking-transfer search has finished. It closes the progress dialog, then either
 * shows a no-transfer message or opens the map screen with the found points. It must run on the UI
 * thread because it touches the dialog, toasts and starting an activity.
 */
package com.belmedor.areabusassistant.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belmedor.areabusassistant.activity.MapDisplayActivity;
import com.belmedor.fushunxing.activity.R;

import java.util.ArrayList;

	class TransferResultRunnable implements Runnable {
		private final ProgressDialog progressDialog;
		/**
		 * Raw list of results. When it holds exactly one entry, that entry must itself be an
		 * ArrayList, because run() casts it.
		 */
		private final ArrayList list;
		private final Context context;

		TransferResultRunnable(ProgressDialog progressDialog, ArrayList list,
				Context context) {
			this.progressDialog = progressDialog;
			this.list = list;
			this.context = context;
		}

		public void run() {
			progressDialog.dismiss();
			// Counts as empty when the list has no entries or its single entry is an empty list.
			// Because of short-circuiting, get(0) is reached only when the size is 1. Example:
			// [[]] shows no_transfer, while [[a]] or [[a],[b]] opens the map.
			if ((list.size() == 1 && ((ArrayList) list.get(0)).size() < 1)
					|| list.size() < 1) {
				Toast.makeText(context, context.getString(R.string.no_transfer),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						context.getString(R.string.suggest_walking),
						Toast.LENGTH_SHORT).show();
				// 地图显示
				Intent intent = new Intent(context, MapDisplayActivity.class);
				Bundle bundle = new Bundle();
				// The start point is read from TrafficTransferUtil.pointStart when run() executes,
				// not when this object was built.
				bundle.putSerializable("walkingPointStart",
						TrafficTransferUtil.pointStart);
				bundle.putSerializable("walkingLinePoints", list);
				// Flag 5 travels with the bundle together with the two walking keys.
				bundle.putInt("flag", 5);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
