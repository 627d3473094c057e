package com.belmedor.fushunxing.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import net.tsz.afinal.FinalHttp;

/**
 * 网络请求客户端
 */
public class NetworkCheck {

	public static FinalHttp getFinalHttp(Context context) {
		return new FinalHttp();
	}

	/**
	 * 只注册http: 默认的https工厂会用到Android自带的同名旧版org.apache.http类而出错
	 */
	public static HttpClient getHttpClient(Context context) {
		return HttpClients.createMinimal(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
	}
}
