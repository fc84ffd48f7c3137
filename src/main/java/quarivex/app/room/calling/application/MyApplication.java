/*
 * Creates an ExceptionHandler with the application as soon as the base context is attached, before
 * onCreate runs.
 */
package quarivex.app.room.calling.application;

import android.app.Application;
import android.content.Context;

import quarivex.app.utils.ExceptionHandler;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        new ExceptionHandler(this);
    }

}
