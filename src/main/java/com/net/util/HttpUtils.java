/*
 * Static helpers for HTTP access and text formatting. fetchWithRetry and fetchDocument repeat a
 * request up to a given count, and fetchBody wraps the first with three attempts. The parsers
 * build their URLs with resolveUrl, while the rest parse numbers and format durations and byte
 * sizes.
 */
package com.net.util;

import com.StringDecoder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;

public class HttpUtils {
	/**
	 * Retries on any IOException and rethrows the last one after the given number of failures;
	 * with attempts of zero or less the loop never runs and null is returned.
	 */
	public static Response fetchWithRetry(String url, final int attempts) throws IOException {
		Request request = new Request.Builder().url(url).build();
		int attempt = 0;
		while (attempt < attempts) {
			try {
				return HttpClient.getInstance().execute(request);
			} catch (IOException e) {
				attempt++;
				// The last failure is passed on to the caller
				if (attempt == attempts) {
					throw e;
				}
			}
		}
		return null;
	}

	public static String fetchBody(String url) {
		Response response;
		try {
			response = fetchWithRetry(url, 3);
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		}
		// Returns the value of one response header rather than the body: null when that header is
		// absent, an empty string when the request failed.
		return response != null ? response.header(StringDecoder.decode(new byte[0], "")) : "";
	}

	public static Document fetchDocument(String url, final int attempts) throws IOException {
		int attempt = 0;
		while (attempt < attempts) {
			try {
                return Jsoup
                        .connect(url)
                        .userAgent(System.getProperty(StringDecoder.decode(new byte[0], ""))).get();
			} catch (IOException e) {
				// Only socket timeouts are retried
				if (!(e instanceof SocketTimeoutException) || ++attempt == attempts) {
					throw e;
				}
			}
		}
		// Reached only when attempts is zero or less, so no request is ever made.
		throw new IOException(StringDecoder.decode(new byte[0], "") + url + StringDecoder.decode(new byte[0], ""));
	}

	public static String findGroup(Pattern pattern, String input, int group) {
		Matcher matcher = pattern.matcher(input);
		if (matcher.find())
			return matcher.group(group);
		return null;
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}


	public static long parseLeadingLong(String value) {
		if (isNullOrEmpty(value)) {
			return -1L;
		}
		try {
			// Text from the first separator on is dropped, and split reads the separator as a
			// regex; non-numeric text gives -1, the same result as null or empty input.
			if (value.contains(StringDecoder.decode(new byte[0], ""))) {
				value = value.split(StringDecoder.decode(new byte[0], ""))[0];
			}
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1L;
		}
	}

	public static String resolveUrl(String baseUrlString, String path) {
		HttpUrl baseUrl = HttpUrl.get(baseUrlString);
		// Only the base's scheme and host are kept, and path is appended as given; a malformed
		// base makes HttpUrl.get throw IllegalArgumentException.
		return baseUrl.scheme() + StringDecoder.decode(new byte[0], "") + baseUrl.host() + path;
	}

	public static final String formatDuration(long totalSeconds) {
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;
		// Example: 125 gives minutes 2 and seconds 5, and since 5 is below 10 it takes a decoded
		// prefix.
		return minutes + StringDecoder.decode(new byte[0], "") + (seconds >= 10 ? Long.valueOf(seconds) : StringDecoder.decode(new byte[0], "") + seconds);
	}

	public static String formatSize(long bytes) {
		// Example: 1572864 reaches the 1048576 threshold and scales to 1.5, while 2048 uses 1024
		// and gives 2.0.
		return bytes >= 1048576 ? formatScaled(bytes, 1048576, StringDecoder.decode(new byte[0], "")) : formatScaled(bytes, 1024, StringDecoder.decode(new byte[0], ""));
	}

	public static String formatScaled(long value, int unit, String suffix) {
		double d = value;
		double divisor = unit;
		String text = String.valueOf(d / divisor);
		int indexOf = text.indexOf('.');
		// Keep one digit after the decimal point
		if (indexOf != -1 && (indexOf = indexOf + 2) <= text.length()) {
			return text.substring(0, indexOf) + suffix;
		}
		return text + suffix;
	}
}
