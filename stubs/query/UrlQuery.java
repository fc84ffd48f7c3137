/*
 * Stand-in for the outside library class query.UrlQuery, which no registry serves: a small working
 * replacement written from its one caller, Common.getQueryValue. It parses a URL's query string.
 */
package query;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlQuery {

    private final Map<String, String> values = new HashMap<>();

    /**
     * Throws IllegalArgumentException when the text is not a URL.
     */
    public static UrlQuery fromUrl(String url) throws UnsupportedEncodingException {
        UrlQuery query = new UrlQuery();
        String raw = URI.create(url).getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.values.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    /**
     * The key's first value, or null when the query has no such key.
     */
    public String getValue(String key) {
        return values.get(key);
    }
}
