package sirius.biofeedback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encoding of request values in UTF-8 (URLTools, Downloader).
 */
public final class UrlEncoder {

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
