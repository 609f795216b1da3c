/*
 * Sends form-encoded POST requests over HttpURLConnection to the app's server. register builds the
 * registration URL from two string resources and passes regId and locationId to post. post encodes
 * the body as UTF-8, streams it with a fixed length and turns any status other than 200 into an
 * IOException. register logs that exception instead of passing it on.
 */
package com.welnerel.iwatch.library;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Posts to the app's own server: the GCM registration id with the location id, and plain forms.
 */
public final class ServerUtilities {

	/**
	 * Registers the regId with the server under the location id; a failure is only logged.
	 */
	static void register(Context context, String regId, String locationId) {
		// The host and the path resources are joined with no separator, so one of them has to
		// supply the slash between them.
		String serverUrl = "http://" + context.getString(R.string.MY_DOMAIN) + context.getString(R.string.GCM_REGISTER_SERVER_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("locationId", locationId);
		try {
			post(context, serverUrl, params);
			Log.i("Registration", "Registered with the server: " + regId);
		} catch (IOException e) {
			Log.e("Registration", "Could not register with the server: " + e);
		}
	}

	/**
	 * Posts the params form-encoded to endpoint.
	 *
	 * @throws IOException if the server can't be reached or doesn't answer 200.
	 */
	static void post(Context context, String endpoint, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Only values are URL-encoded and keys are written as given, so a key must not contain
			// & or =. For example, the value "a b" is sent as regId=a+b.
			body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// A fixed length lets the body be streamed with a Content-Length header instead of
			// being buffered; it must match exactly the bytes written below.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post to " + endpoint + " failed with error code " + status);
			}
		} finally {
			// The connection is disconnected on every path, including after the non-200 exception.
			conn.disconnect();
		}
	}
}
