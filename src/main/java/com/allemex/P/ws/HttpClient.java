/*
 * Makes one blocking HTTP POST per call over HttpURLConnection and reads the whole reply into a
 * string. The shared instance holds no state, so calls from several threads don't interfere.
 * Android forbids network I/O on the UI thread, so callers must run it elsewhere.
 */
package com.allemex.P.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous POST behind WebServiceHelper: sends the body as UTF-8 text and returns the reply body.
 */
public class HttpClient {

	private static HttpClient httpClient = new HttpClient();

	public static synchronized HttpClient getInstance() {
		return httpClient;
	}

	// the same 5 s limit the Volley requests use
	private static final int TIMEOUT_MS = 5000;

	/**
	 * Headers follow VolleyHelper.getHttpHeaders: the log service (isLog) gets a JSON content type,
	 * every other service the form type. A reply other than 2xx, or a network failure, throws.
	 */
	public String PostData(String url, String body, boolean isLog) throws IOException {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();
		try {
			urlConn.setConnectTimeout(TIMEOUT_MS);
			urlConn.setReadTimeout(TIMEOUT_MS);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Charset", "UTF-8");
			urlConn.setRequestProperty("Content-Type",
					isLog ? "application/json" : "application/x-www-form-urlencoded");

			// A null body is sent as an empty one; encoding first gives the exact byte count for
			// fixed-length streaming, which sends a Content-Length instead of buffering the body.
			byte[] content = (body == null ? "" : body).getBytes("UTF-8");
			urlConn.setFixedLengthStreamingMode(content.length);
			OutputStream outStream = urlConn.getOutputStream();
			outStream.write(content);
			outStream.flush();
			outStream.close();

			// This completes the exchange; for codes of 400 and above getInputStream would throw
			// anyway, because that body is on the error stream.
			int code = urlConn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream inStream = urlConn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inStream.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			inStream.close();
			// Decoding happens only after all bytes are read, so a UTF-8 character split across
			// two 8192-byte reads stays intact.
			return data.toString("UTF-8");
		} finally {
			// Runs on every path, including the non-2xx throw, so no connection is left open.
			urlConn.disconnect();
		}
	}
}
