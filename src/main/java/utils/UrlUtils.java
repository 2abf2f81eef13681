/*
 * Splits a URL's query into UTF-8-decoded name/value pairs.
 */
package utils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

	public static Map<String, String> splitQuery(String url) {
		Map<String, String> query_pairs = new HashMap<>();
		try {
			URL u = new URL(url);
			String query = u.getQuery();
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				// A missing query or a pair lacking "=" throws; the catch returns the pairs parsed
				// so far. Repeated names keep the last value.
				int idx = pair.indexOf("=");
				query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return query_pairs;
	}
}
