/*
 * Integration tests of SServer over TCP on localhost port 8080. Before each test MainActivity is
 * launched, SServer is created from the intent it started, and the test waits until the service
 * holds its listening socket; after each, the service is destroyed to free the port and the
 * board's static room limit is reset. Tests speak either as a line client, whose lines end with
 * exit, or as a browser sending one GET, then check replies against the database, preferences,
 * sounds, board and files.
 */
package quarivex.app.room.calling.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import quarivex.app.room.calling.Clips;
import quarivex.app.room.calling.R;
import quarivex.app.room.calling.activity.MainActivity;
import quarivex.app.room.calling.common.MyPreference;
import quarivex.app.room.calling.database.DatabaseHelper;
import quarivex.app.room.calling.module.RoomMaster;
import quarivex.app.utils.DateUtil;

/** The server's commands, over a real socket to SServer created from the intent MainActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * The server's JSON replies for success and failure.
     */
    private static final String TRUE = "{\"result\":\"true\"}";
    private static final String FALSE = "{\"result\":\"false\"}";

    private Application app;
    private MainActivity activity;
    private ServiceController<SServer> server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted so the backup can write its copy to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only created, never started through onStartCommand.
        server = Robolectric.buildService(SServer.class, shadowOf(app).getNextStartedService()).create();
        // the service holds its socket once it listens, and only then can close it
        for (int i = 0; server.get().serverSocket == null; i++) {
            // Gives up after 100 waits of 50 ms, about 5 s.
            if (i == 100) throw new AssertionError("not listening");
            Thread.sleep(50);
        }
    }

    @After
    public void stopServer() {
        server.destroy();
        // The limit is static on MainActivity, so it would carry into the next test without this
        // reset.
        MainActivity.setLimit(0);
    }

    /** Sends each line, then exit, and returns all that the server answered. */
    private static String telnet(String... lines) throws IOException {
        StringBuilder request = new StringBuilder();
        for (String line : lines) request.append(line).append("\r\n");
        // The closing exit makes the server end the connection, so the read to end of stream in
        // send returns instead of timing out.
        return send(request + "exit\r\n");
    }

    private static String get(String path) throws IOException {
        // A request line, one header and a blank line; the server answers once and closes.
        return send("GET /" + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n");
    }

    private static String send(String request) throws IOException {
        try (Socket socket = new Socket("localhost", 8080)) {
            // A server that never closes fails the read after 5 s instead of hanging the test.
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes(UTF_8));
            return new String(socket.getInputStream().readAllBytes(), UTF_8);
        }
    }

    private static String answers(String... lines) {
        // Each expected reply on its own CRLF-ended line, as the server writes them.
        return String.join("\r\n", lines) + "\r\n";
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms looper time plus 10 ms real sleep, about 4 s, for work from
        // server threads to land.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private List<RoomMaster> rooms() {
        // A fresh helper each call reads what the server has committed.
        return new DatabaseHelper(app).getAllRooms();
    }

    /** The board after its next 5 s refresh. */
    private RecyclerView board() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity.findViewById(R.id.recycleList);
    }

    private static String today(String pattern) {
        return DateUtil.getDate(new Date(), pattern);
    }

    /** status, is_attempt, battery_per, end date of room 3's calls, one row a call. */
    private String calls() {
        // Both helper and cursor close at the end; an open call shows null for its end date.
        try (DatabaseHelper helper = new DatabaseHelper(app); Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT status, is_attempt, battery_per, call_end_date FROM process_master WHERE room_id = 3", null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                rows.append(c.getInt(0)).append(',').append(c.getInt(1)).append(',')
                        .append(c.getInt(2)).append(',').append(c.getString(3)).append(';');
            }
            return rows.toString();
        }
    }

    @Test
    public void addsARoomThenRenamesIt() throws Exception {
        // A second r line for the same id renames instead of adding: one room, id 1, name Room B.
        assertEquals(answers(TRUE, TRUE), telnet("r1,Room A", "r1,Room B"));
        assertEquals(1, rooms().size());
        assertEquals("Room B", rooms().get(0).getRoomNo());
        assertEquals(1, (int) rooms().get(0).getRoomId());
    }

    @Test
    public void deletesARoomAndFailsForOneThatIsNotThere() throws Exception {
        // The second x1 finds nothing to delete and answers false.
        assertEquals(answers(TRUE, TRUE, FALSE), telnet("r1,Room A", "x1", "x1"));
        assertTrue(rooms().isEmpty());
    }

    @Test
    public void startsACallFromTheBrowserWithTwoBeepsAndTheBoardShowsIt() throws Exception {
        Clips clips = new Clips(app);
        telnet("r3,Room C");
        // rid picks the room and b the battery: the row reads status 1, is_attempt 0, battery 80
        // and no end date.
        assertEquals(answers(TRUE), get("start.php?rid=3&b=80"));
        assertEquals("1,0,80,null;", calls());
        // The beeps play after the reply, so the test waits for both to be recorded.
        idleUntil(() -> clips.names().size() == 2);
        assertEquals(Arrays.asList("beep_new", "beep_new"), clips.names());

        RecyclerView board = board();
        TextView battery = board.getChildAt(0).findViewById(R.id.lbl_battery_vale);
        TextView name = board.getChildAt(0).findViewById(R.id.lbl_room_no);
        assertEquals("Room C", name.getText().toString());
        assertEquals("80%", battery.getText().toString());
    }

    @Test
    public void endsACallOverTelnetAndFailsWhenNoneWasStarted() throws Exception {
        // s3,0 with no open call fails; s3,1 starts one; s3,0,45 ends it with battery 45, giving
        // status 0, is_attempt 1 and today's end date.
        assertEquals(answers(FALSE, TRUE, TRUE), telnet("s3,0", "s3,1", "s3,0,45"));
        assertEquals("0,1,45," + today("yyyy-MM-dd") + ";", calls());
        // a second call ends alone: the first keeps its record
        telnet("s3,1");
        // stop.php without b ends the second call with battery 0.
        assertEquals(answers(TRUE), get("stop.php?rid=3"));
        assertEquals("0,1,45," + today("yyyy-MM-dd") + ";0,1,0," + today("yyyy-MM-dd") + ";", calls());
    }

    @Test
    public void limitsHowManyRoomsTheBoardShows() throws Exception {
        // l1 caps the board at one room and l0 lifts the cap.
        assertEquals(answers(TRUE, TRUE, TRUE), telnet("r1,Room A", "r2,Room B", "l1"));
        assertEquals(1, board().getAdapter().getItemCount());
        assertEquals(answers(TRUE), telnet("l0"));
        assertEquals(2, board().getAdapter().getItemCount());
    }

    @Test
    public void turnsSoundOnAndOffAndKeepsTheBeepCountWithinTwoToSixty() throws Exception {
        MyPreference preference = new MyPreference(app);
        // a0 turns sound off; a bare a has no value and fails.
        assertEquals(answers(TRUE, FALSE), telnet("a0", "a"));
        assertFalse(preference.getSoundOnOff());
        assertEquals(answers(TRUE), telnet("a1"));
        assertTrue(preference.getSoundOnOff());

        // 100 is clamped to 60 and 1 raised to 2, while a non-number fails and leaves the count as
        // it was.
        assertEquals(answers(TRUE, FALSE), telnet("n100", "nten"));
        assertEquals(60, preference.getSoundPlayCount());
        telnet("n1");
        assertEquals(2, preference.getSoundPlayCount());
        telnet("n7");
        assertEquals(7, preference.getSoundPlayCount());
    }

    @Test
    public void listsClientsAndBroadcastsToEveryOne() throws Exception {
        // Twenty short-lived connections, 20 ms apart, which the server must drop from its client
        // list.
        for (int i = 0; i < 20; i++) {
            new Socket("localhost", 8080).close();
            Thread.sleep(20);
        }
        try (Socket first = new Socket("localhost", 8080)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(first.getInputStream(), UTF_8));
            first.getOutputStream().write("a1\r\n".getBytes(UTF_8));
            assertEquals(TRUE, reader.readLine());
            // the connections opened and closed above have left the list
            idleUntil(() -> server.get().clientList.size() == 1);

            // The list numbers clients from 1: the held connection first, this telnet second, and
            // no third; all then sends the broadcast line to every client, the held one included.
            String answer = telnet("list", "all");
            assertTrue(answer, answer.startsWith("Connected Clients\n1. 127.0.0.1:"));
            assertTrue(answer, answer.contains("\n2. 127.0.0.1:"));
            assertFalse(answer, answer.contains("\n3. "));
            assertTrue(answer, answer.endsWith("This is a broadcast message.\r\n"));
            assertEquals("This is a broadcast message.", reader.readLine());
            // a browser gets one answer, then the connection closes
            assertTrue(get("list").startsWith("Connected Clients\n1. 127.0.0.1:"));
            assertEquals("This is a broadcast message.\r\n", get("all"));
        }
    }

    @Test
    public void servesTheReportPageWithToday() throws Exception {
        // The report page answers with an HTTP/1.0 status line ending in a bare LF.
        String page = get("download");
        assertTrue(page, page.startsWith("HTTP/1.0 200 OK\n"));
        assertTrue(page, page.contains("action=\"download.csv\""));
        // Its date field is filled with today as dd/MM/yyyy.
        assertTrue(page, page.contains("value=\"" + today("dd/MM/yyyy") + "\""));
    }

    @Test
    public void downloadsTheCallsOfADay() throws Exception {
        telnet("r3,Room C", "s3,1");
        // The quoted %2F in the pattern gives URL-encoded slashes, as a form would send; the reply
        // names the file dd_MM_yyyy.csv and lists Room C's call.
        String csv = get("download.csv?rdate=" + today("dd'%2F'MM'%2F'yyyy"));
        assertTrue(csv, csv.startsWith("HTTP/1.0 200 OK\n"));
        assertTrue(csv, csv.contains("filename=\"" + today("dd_MM_yyyy") + ".csv\"\n\n"
                + "Room No,Room Name,Start Date,Start Time,End Date,End Time\r\n"
                + "3,Room C," + today("yyyy-MM-dd") + ","));

        // A valid day with no calls gives a text line; a date in another format fails.
        assertEquals(answers("No Record Found."), get("download.csv?rdate=01/01/2001"));
        assertEquals(answers(FALSE), get("download.csv?rdate=" + today("yyyy-MM-dd")));
    }

    @Test
    public void servesTheHelpPageWithTheDeviceAndTheCommands() throws Exception {
        String page = get("help");
        assertTrue(page, page.startsWith("HTTP/1.0 200 OK\n"));
        // No template placeholders are left; the device rows and the command table are filled in.
        assertFalse(page, page.contains("#deviceData") || page.contains("#helpData"));
        assertTrue(page, page.contains("<td>Android Version</td> <td>15</td>"));
        assertTrue(page, page.contains("<td>Delete Room</td>"));
    }

    @Test
    public void backsUpTheDatabase() throws Exception {
        // The reply is the backup folder's path line, then the result.
        String[] answer = telnet("backup").split("\r\n");
        assertEquals(TRUE, answer[1]);
        assertTrue(answer[0], answer[0].startsWith("File created at ") && answer[0].endsWith("/Room Calling/Database"));
        File[] files = new File(answer[0].substring("File created at ".length())).listFiles();
        assertEquals(1, files.length);
        // The copy has the same size as the live database file.
        assertEquals(app.getDatabasePath(DatabaseHelper.DATABASE_NAME).length(), files[0].length());

        // a file where the folder should be: the copy fails, and the answer says so
        File folder = files[0].getParentFile();
        assertTrue(files[0].delete() && folder.delete() && folder.createNewFile());
        assertEquals(answers(FALSE), telnet("backup"));
    }

    @Test
    public void answersFalseToAnUnknownLineOrABadValue() throws Exception {
        // Each of these lines is malformed, none changes the database, and an unknown path fails
        // too.
        assertEquals(answers(FALSE, FALSE, FALSE, FALSE, FALSE), telnet("hello", "r1", "rx,Room", "sx,1", "lx"));
        assertEquals(answers(FALSE), get("nothing"));
        assertTrue(rooms().isEmpty());
    }

    @Test
    public void closesItsSocketWhenDestroyedAndSchedulesItsRestart() throws Exception {
        // The elapsed clock does not move without looper idling, so the restart alarm lands
        // exactly 2000 ms after this reading.
        long destroyedAt = SystemClock.elapsedRealtime();
        server.destroy();
        // the socket stops listening once the thread that waits in accept() has woken up
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", 8080).close();
            } catch (ConnectException expected) {
                break;
            }
            // Up to 100 tries 20 ms apart, about 2 s.
            if (i == 100) throw new AssertionError("still listening");
            Thread.sleep(20);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm uses elapsed time, not wall-clock time, and its intent targets SServer.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(destroyedAt + 2000, alarm.triggerAtTime);
        assertEquals(SServer.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
