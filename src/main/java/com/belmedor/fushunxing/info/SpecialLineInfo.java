/*
 * Fetches a comma-separated list of line names and keeps it in a static list shared by the whole
 * process. Success with a non-empty reply replaces the list and then notifies the given Handler,
 * while failure schedules the same request again.
 */
package com.belmedor.fushunxing.info;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SpecialLineInfo {

	/**
	 * Replaced as a whole on each successful non-empty reply; readers that keep the old reference
	 * still see the previous list.
	 */
	public static List<String> specialLine = new ArrayList<String>();

	/**
	 * 查询专线信息
	 * @param handler 回调
	 */
	public static void getSpecialLine(final Context context,final Handler handler) {
		AjaxParams param = new AjaxParams();
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getComfortLine, param, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				if (!TextUtils.isEmpty(result)){
					// Java's split drops trailing empty strings, so "a,b," becomes ["a","b"]; an
					// empty reply leaves the old list and sends no message.
					specialLine = Arrays.asList(result.split(","));
					handler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 失败后延迟重试
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getSpecialLine(context,handler);
					}
				}, 3000);
			}
		});
	}
}
