package quarivex.app.utils;

import android.content.Context;
import android.util.Log;

/**
 * Becomes the default uncaught-exception handler: logs the throwable, then hands it on to the
 * handler it replaced.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Messages.log(context.getPackageName() + " crashed in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
