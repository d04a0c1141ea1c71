package com.common.http;

import com.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends key value pairs to a url as a form POST and gives back the answer's body as text.
 */
public class HttpHtmlService {

	/**
	 * @return never null; its page is null when the server could not be reached or answered
	 *         with an error status
	 */
	@SuppressWarnings("rawtypes")
	public HtmlResponse queryService(String url, Map kvps) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			if (kvps != null) {
				// Entries are joined with '&' in the map's own iteration order. Keys and values
				// are URL-encoded as UTF-8, and a null value is sent as an empty one.
				for (Object entry : kvps.entrySet()) {
					Map.Entry kvp = (Map.Entry) entry;
					if (form.length() > 0) {
						form.append('&');
					}
					Object value = kvp.getValue();
					form.append(URLEncoder.encode(String.valueOf(kvp.getKey()), "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Status 400 and above gives a null page without reading any body, because
			// getInputStream throws for those codes.
			if (connection.getResponseCode() >= 400) {
				Logger.log("HttpHtmlService", url + " answered " + connection.getResponseCode());
				return new HtmlResponse(null);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return new HtmlResponse(body.toString("UTF-8"));
		} catch (Exception e) {
			Logger.log("HttpHtmlService", url + " failed: " + e);
			return new HtmlResponse(null);
		} finally {
			// Runs on every path, including both early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
