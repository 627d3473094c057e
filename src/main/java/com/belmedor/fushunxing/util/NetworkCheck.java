/*
 * Hands out a new FinalHttp or Apache DefaultHttpClient on every call; nothing is cached or
 * shared, so each caller owns its client.
 */
package com.belmedor.fushunxing.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import net.tsz.afinal.FinalHttp;

/**
 * 网络请求客户端
 */
public class NetworkCheck {

	public static FinalHttp getFinalHttp(Context context) {
		return new FinalHttp();
	}

	public static HttpClient getHttpClient(Context context) {
		return new DefaultHttpClient();
	}
}
