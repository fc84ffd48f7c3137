/*
 * Robolectric tests of the main screen. Each seeds rooms and calls straight into DatabaseHelper on
 * the test application, builds MainActivity through its lifecycle, then advances the main looper
 * so the board's timed reload and its sounds run, and reads the RecyclerView's cards, started and
 * stopped services, volume and preferences. setUp moves the default time zone to one where it is
 * midday and restoreZone puts it back, so the app's notion of today and the seeded call dates
 * match.
 */
package quarivex.app.room.calling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import quarivex.app.room.calling.Clips;
import quarivex.app.room.calling.R;
import quarivex.app.room.calling.common.MyPreference;
import quarivex.app.room.calling.database.DatabaseHelper;
import quarivex.app.room.calling.module.ProcessMaster;
import quarivex.app.room.calling.module.RoomMaster;
import quarivex.app.room.calling.service.SServer;
import quarivex.app.utils.DateUtil;
import quarivex.app.utils.ExceptionHandler;

/** The screen: MainActivity's board and RoomCallingListAdapter's cards. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private Application app;
    private DatabaseHelper database;
    /**
     * Saved before setUp changes it, since the default zone is global to the JVM and later tests
     * must see the original.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The offset is 12 h minus the time since UTC midnight: at 18:00 UTC it is −6 h, so local time
     * reads 12:00 and a call started 3723 s earlier, at 10:57:57, is still dated today.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = new DatabaseHelper(app);
        // the board shows today's calls only: a zone where it is midday keeps a call begun an hour ago on today
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000L - System.currentTimeMillis() % 86_400_000L), "Midday"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Writes straight to the database, so an open board shows the room only after its next reload.
     */
    private void addRoom(int id, String name) {
        database.createRoom(new RoomMaster(id, name));
    }

    /** A call of the room that started the given seconds ago. */
    private void startCall(int roomId, int secondsAgo, int battery) {
        // Start date and time are formatted separately, in the default zone set by setUp, with the
        // patterns the database columns use.
        Date start = new Date(System.currentTimeMillis() - secondsAgo * 1000L);
        database.createProcess(new ProcessMaster(0, 1, roomId, DateUtil.getDate(start, "HH:mm:ss"), "",
                DateUtil.getDate(start, "yyyy-MM-dd"), "", battery));
    }

    /**
     * Moves the main looper's clock forward and runs the posted work that falls due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getChildAt counts laid-out children, which equal adapter positions only while the list is
     * unscrolled and every card is laid out.
     */
    private static View card(MainActivity activity, int position, int id) {
        RecyclerView board = activity.findViewById(R.id.recycleList);
        return board.getChildAt(position).findViewById(id);
    }

    private static String text(MainActivity activity, int position, int id) {
        return ((TextView) card(activity, position, id)).getText().toString();
    }

    private int background(MainActivity activity, int position, int id) {
        return ((ColorDrawable) card(activity, position, id).getBackground()).getColor();
    }

    @Test
    public void opensTheApp() {
        // The app's handler is already the default before any activity is built.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        Throwable[] handedOn = new Throwable[1];
        // A recorder takes its place before launch, so the handler the activity installs keeps the
        // recorder as the one to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("android.permission.RECEIVE_BOOT_COMPLETED",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Launch sets the music stream one step below its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(SServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // a crash stops the server, then goes on to the handler that was there before
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(SServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void showsTodaysRoomsInTwoColumnsAndReloadsEveryFiveSecondsWhileStarted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView board = activity.findViewById(R.id.recycleList);
        // With no rooms yet, the not-found panel shows and the grid is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_data_not_found).getVisibility());
        assertEquals(View.GONE, board.getVisibility());

        addRoom(2, "Room B");
        addRoom(1, "Room A");
        // 4900 ms leaves the first reload pending; the next 100 ms reaches the 5 s mark and the
        // two rooms appear.
        idle(4900);
        assertEquals(View.GONE, board.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_data_not_found).getVisibility());
        assertEquals(2, ((GridLayoutManager) board.getLayoutManager()).getSpanCount());
        // Room A shows first although added second, so the board does not keep insertion order.
        assertEquals("Room A", text(activity, 0, R.id.lbl_room_no));
        assertEquals("Room B", text(activity, 1, R.id.lbl_room_no));

        // While stopped, two whole 5 s periods pass without a reload, so Room C stays off the
        // board.
        controller.pause().stop();
        addRoom(3, "Room C");
        idle(10000);
        assertEquals(2, board.getAdapter().getItemCount());
        // Starting again brings reloads back; Room C appears within the next 5 s.
        controller.start();
        idle(5000);
        assertEquals(3, board.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsThreeColumnsInLandscape() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView board = activity.findViewById(R.id.recycleList);
        assertEquals(3, ((GridLayoutManager) board.getLayoutManager()).getSpanCount());
    }

    @Test
    public void showsACallingRoomRedWithItsTimeAndBeepsAndAnIdleRoomGreen() {
        Clips clips = new Clips(app);
        // A play count of 3 makes the beep clip play three times, as checked below.
        new MyPreference(app).setSoundPlayCount(3);
        addRoom(1, "Room A");
        addRoom(2, "Room B");
        // 3723 s is 1 h 2 min 3 s, so the counter begins at 01:02:03; after the 1 s idle it may
        // read 01:02:04, hence only the prefix is compared.
        startCall(1, 3723, 80);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);

        assertEquals("1", text(activity, 0, R.id.lbl_total_count_vale));
        assertEquals("80%", text(activity, 0, R.id.lbl_battery_vale));
        assertEquals(View.VISIBLE, card(activity, 0, R.id.rl_battery).getVisibility());
        assertTrue(text(activity, 0, R.id.lbl_counter).startsWith("01:02:0"));
        // A calling room gets a red name, a visible animated border and its battery shown.
        assertEquals(app.getColor(R.color.colorRed), background(activity, 0, R.id.lbl_room_no));
        assertEquals(View.VISIBLE, card(activity, 0, R.id.rl_boarder).getVisibility());
        assertNotNull(card(activity, 0, R.id.rl_boarder).getAnimation());
        assertEquals(Collections.nCopies(3, "beep_new"), clips.names());

        // Room B has no call: count 0, no battery row, a zero timer, a dark green name and no
        // border animation.
        assertEquals("0", text(activity, 1, R.id.lbl_total_count_vale));
        assertEquals(View.GONE, card(activity, 1, R.id.rl_battery).getVisibility());
        assertEquals("00:00:00", text(activity, 1, R.id.lbl_counter));
        assertEquals(app.getColor(R.color.colorGreenDarkest), background(activity, 1, R.id.lbl_room_no));
        assertEquals(View.GONE, card(activity, 1, R.id.rl_boarder).getVisibility());
        assertNull(card(activity, 1, R.id.rl_boarder).getAnimation());
    }

    @Test
    public void playsNoBeepWhileSoundIsOff() {
        Clips clips = new Clips(app);
        // Sound off stops every beep even though a call is running.
        new MyPreference(app).setSoundOnOff(false);
        addRoom(1, "Room A");
        startCall(1, 60, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertTrue(clips.names().isEmpty());
    }

    @Test
    public void tappingACallingRoomEndsItsCall() {
        addRoom(1, "Room A");
        startCall(1, 60, 50);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The tap ends the call; the looper then gets 100 ms for the work the click posted.
        card(activity, 0, R.id.cardRoom).performClick();
        idle(100);

        // Ending sets status 0 and is_attempt 1 and stamps an end time and today's end date, today
        // taken in the midday zone.
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT status, is_attempt, call_end_date, call_end_time FROM process_master", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals(DateUtil.getDate(new Date(), "yyyy-MM-dd"), c.getString(2));
            assertNotNull(c.getString(3));
        }
        // The card goes back to the idle look without waiting for the 5 s reload.
        assertEquals("00:00:00", text(activity, 0, R.id.lbl_counter));
        assertEquals(app.getColor(R.color.colorGreenDarkest), background(activity, 0, R.id.lbl_room_no));
    }

    @Test
    public void preferenceChangesStartTheServerOrStopItWithTheCloseFlag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading until null empties Robolectric's record of started services, so the next read
        // sees only the start made below.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts of create and resume
        }
        // With no running service reported, the change starts SServer.
        activity.preferenceChangesUpdateServer();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SServer.class.getName(), started.getComponent().getClassName());

        // Reporting SServer as running makes the same call stop it instead.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        activity.preferenceChangesUpdateServer();
        assertEquals(SServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The close flag is set right after the stop and cleared within 200 ms.
        assertTrue(app.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).getBoolean("iscloseactive", false));
        idle(200);
        assertFalse(app.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).getBoolean("iscloseactive", true));
    }
}
