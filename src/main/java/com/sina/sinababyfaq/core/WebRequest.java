/*
 * Runs HTTP GET or form POST requests on a worker taken from ThreadPool by queue name and reports
 * back through an AsyncRequest callback. The queue overloads only choose the method and the
 * timeouts. execute hands a Runnable to the pool, and request does the blocking connection work
 * and picks which callback to call. Requests share no state except the queue name, so one
 * WebRequest may queue many calls.
 */
package com.sina.sinababyfaq.core;

import com.sina.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * One HTTP request run on the named ThreadPool queue. The callback is called exactly once, on the
 * worker thread: RequestComplete(context, byte[] body) for a 2xx reply, else
 * RequestError(context, WebApi.REQUEST_ERROR or REQUEST_TIMEOPUT, message).
 */
public class WebRequest {

	private static final int DEFAULT_TIMEOUT = 10000;// 缺省超时 10 秒

	private String _queueName;

	public WebRequest(String queueName) {
		_queueName = queueName;
	}

	/**
	 * GET with the given connect and read timeouts in ms.
	 */
	public void queue(String url, AsyncRequest callback, Object context, int connectTimeout, int readTimeout) {
		execute(url, null, callback, context, connectTimeout, readTimeout);
	}

	/**
	 * GET with 10 s timeouts.
	 */
	public void queue(String url, AsyncRequest callback, Object context) {
		execute(url, null, callback, context, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**
	 * POST of data as application/x-www-form-urlencoded UTF-8 form fields, 10 s timeouts.
	 */
	public void queue(String url, HashMap<String, String> data, AsyncRequest callback, Object context) {
		// A null map becomes an empty one, so the call still goes out as POST with an empty body,
		// because request treats only null as GET.
		execute(url, data == null ? new HashMap<String, String>() : data, callback, context, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	private void execute(final String url, final HashMap<String, String> data, final AsyncRequest callback,
			final Object context, final int connectTimeout, final int readTimeout) {
		// Returns at once; the callback later runs on the pool's thread, so any UI work in it has
		// to be posted to the main thread.
		ThreadPool.getInstance(_queueName).execute(new Runnable() {
			public void run() {
				request(url, data, callback, context, connectTimeout, readTimeout);
			}
		});
	}

	/**
	 * data == null means GET. The callback runs outside the try, so an exception thrown by it
	 * never leads to a second callback.
	 */
	private static void request(String url, HashMap<String, String> data, AsyncRequest callback, Object context,
			int connectTimeout, int readTimeout) {
		byte[] body = null;
		// Stays REQUEST_ERROR for every failure except a socket timeout, non-2xx replies included.
		int state = WebApi.REQUEST_ERROR;
		String message = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setUseCaches(false);
			if (data != null) {
				// k=v&k=v, 键和值都用 UTF-8 编码
				byte[] form = Utility.connectParamsUrl("", data).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(form);
				} finally {
					os.close();
				}
			}
			int code = conn.getResponseCode();
			// A 404 yields no body and a message such as "HTTP 404 Not Found", with the reason
			// text as the server sent it.
			if (code >= 200 && code < 300) {
				body = readAll(conn.getInputStream());
			} else {
				message = "HTTP " + code + " " + conn.getResponseMessage();
			}
		} catch (SocketTimeoutException e) {
			state = WebApi.REQUEST_TIMEOPUT;
			message = e.toString();
		} catch (Exception e) {
			message = e.toString();
		} finally {
			if (conn != null) {
				// Runs on every path, success or failure, before the callback is called.
				conn.disconnect();
			}
		}

		// A 2xx reply with an empty body still gives a zero-length array, so it counts as
		// complete.
		if (body != null) {
			callback.RequestComplete(context, body);
		} else {
			callback.RequestError(context, state, message);
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Reads 8 KB at a time until the end of the stream; the stream is closed even when a
			// read fails.
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}
}
