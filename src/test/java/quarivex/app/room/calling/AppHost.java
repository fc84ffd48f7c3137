package quarivex.app.room.calling;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import quarivex.app.room.calling.activity.MainActivity;
import quarivex.app.room.calling.service.SServer;

/**
 * The app's start on these machines, with Robolectric as its Android host: MyApplication, then
 * MainActivity (create, start, resume), then SServer from the intent MainActivity starts, on port
 * 8080, printing the app's log. Runs until stopped. Not part of the test run: README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SServer.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        int printed = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RoomCalling");
            for (; printed < logs.size(); printed++) {
                System.out.println(logs.get(printed).msg);
            }
            Thread.sleep(100);
        }
    }
}
