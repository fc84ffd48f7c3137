/*
 * Logs debug lines under one fixed tag, the one AppHost filters on, and shows short toasts.
 */
package quarivex.app.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Messages {

    private static final String TAG = "RoomCalling";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
