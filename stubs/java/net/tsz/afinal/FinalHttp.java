// Stand-in for afinal's FinalHttp: a form-encoded UTF-8 POST on a background thread, answered
// on the main looper (onSuccess with the body for 2xx, else onFailure).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Runnable answer;
				try {
					final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = c.getOutputStream();
					out.write((params == null ? "" : params.toString()).getBytes("UTF-8"));
					out.close();
					final int code = c.getResponseCode();
					final String msg = c.getResponseMessage();
					if (code >= 200 && code < 300) {
						final String body = read(c.getInputStream());
						answer = new Runnable() {
							@SuppressWarnings("unchecked")
							public void run() {
								callBack.onSuccess((T) body);
							}
						};
					} else {
						answer = new Runnable() {
							public void run() {
								callBack.onFailure(new IOException(code + " " + msg), code, msg);
							}
						};
					}
					c.disconnect();
				} catch (final Exception e) {
					answer = new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					};
				}
				main.post(answer);
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
