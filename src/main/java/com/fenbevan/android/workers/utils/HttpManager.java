package com.fenbevan.android.workers.utils;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP access of the app. When the system property translator.server is set (e.g.
 * http://127.0.0.1:8080), every request goes to that server instead, with path and query kept.
 */
public class HttpManager {

	/**
	 * Thrown when a request ends up on another host, as a Wi-Fi login page redirects it.
	 */
	public static class RedirectException extends Exception {
		public final URL redirectUrl;

		public RedirectException(URL redirectUrl) {
			super("Redirected to " + redirectUrl);
			this.redirectUrl = redirectUrl;
		}
	}

	/**
	 * The property is read on every request, so setting or clearing it takes effect without
	 * rebuilding the client.
	 */
	private static final Interceptor serverInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			String server = System.getProperty("translator.server");
			HttpUrl serverUrl = server == null ? null : HttpUrl.parse(server);
			if (serverUrl != null) {
				HttpUrl url = request.url().newBuilder()
						.scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
				request = request.newBuilder().url(url).build();
			}
			return chain.proceed(request);
		}
	};

	public static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(serverInterceptor).build();

	/**
	 * GET url and return the body.
	 */
	public static String getContentFromUrl(String url) throws IOException, RedirectException {
		Response response = get(url);
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + response.request().url());
			}
			// The whole body is read into memory before the finally block closes the response.
			return response.body().string();
		} finally {
			response.close();
		}
	}

	/**
	 * True when url answers directly; RedirectException when it is redirected to another host
	 * (a captive portal); IOException when it cannot be reached.
	 */
	public static boolean checkWifiLogin(String url) throws IOException, RedirectException {
		Response response = get(url);
		// Only the status is needed. It comes from headers already received, so it can be read
		// after closing.
		response.close();
		return response.isSuccessful();
	}

	private static Response get(String url) throws IOException, RedirectException {
		Response response = client.newCall(new Request.Builder().url(url).build()).execute();
		// redirects are followed; the host asked for is the one of the first request sent
		Response first = response;
		while (first.priorResponse() != null) {
			first = first.priorResponse();
		}
		HttpUrl requested = first.request().url();
		HttpUrl answered = response.request().url();
		// Only hosts are compared: a redirect to another path or scheme on the same host is
		// returned as a normal response.
		if (!requested.host().equals(answered.host())) {
			response.close();
			throw new RedirectException(answered.url());
		}
		return response;
	}
}
