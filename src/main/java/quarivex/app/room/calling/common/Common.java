/*
 * Static helpers for serving raw HTTP/1.0 responses and for related tasks: the status line and
 * headers for HTML and CSV replies, reading one query parameter from a request path, checking
 * whether a service class is running, and reading an asset file into a string.
 */
package quarivex.app.room.calling.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.UrlQuerySanitizer;

import java.io.InputStream;

public class Common {

    /**
     * Status line and headers for an HTML reply; the field is not final, so code can reassign it.
     */
    public static String HTML_CONTENT = "HTTP/1.0 200 OK\n" +
            "Server: HTTP server/0.1\n" +
            "Content-type: text/html; charset=UTF-8\n";

    public static final String ServerOnOffPreference = "server_setting";

    public static String getQueryValue(String uri, String key) {
        // The result stays "" only when parsing throws.
        String value = "";
        try {
            // A fixed host is prefixed so that a bare path with a query string parses as a URL.
            // Returns null when the key is absent.
            UrlQuerySanitizer query = new UrlQuerySanitizer("http://www.google.com/" + uri);
            value = query.getValue(key);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name with each service that ActivityManager reports as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String readAssetsFile(Context context, String fileName) {
        try {

            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by one read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
            return new String(buffer);

        } catch (Exception ex) {
            // Failures come back as text starting with "Error: " instead of an exception.
            return "Error: " + ex.toString();
        }
    }

    public static String setCsvContent(String fileName) {
        return "HTTP/1.0 200 OK\n" +
                "Server: HTTP server/0.1\n" +
                "Content-type: text/csv; charset=UTF-8\n" +
                "Content-Disposition: attachment; filename=\"" + fileName.replace("/", "_") + ".csv\"\n";
    }
}
