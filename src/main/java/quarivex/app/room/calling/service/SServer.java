/*
 * Runs a plain TCP server on port 8080 inside an Android service, so line-based socket clients and
 * browsers can manage rooms, log call start and stop events, change sound settings and fetch
 * reports. onCreate starts an accept thread. That thread wraps each socket in a NewClient thread
 * and records it in the shared clientList. Each client reads lines, turns browser request lines
 * into the same short commands, dispatches them by prefix and writes CRLF-terminated replies.
 * Socket clients stay connected across commands, while a browser connection is answered once and
 * closed; onDestroy closes the listening socket and schedules a restart.
 */
package quarivex.app.room.calling.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quarivex.app.room.calling.activity.MainActivity;
import quarivex.app.room.calling.common.Common;
import quarivex.app.room.calling.common.DatabaseUtils;
import quarivex.app.room.calling.common.MyPreference;
import quarivex.app.room.calling.common.SoundUtility;
import quarivex.app.room.calling.database.DatabaseHelper;
import quarivex.app.room.calling.module.ProcessMaster;
import quarivex.app.room.calling.module.RoomMaster;
import quarivex.app.utils.DateUtil;
import quarivex.app.utils.DeviceUtil;
import quarivex.app.utils.Messages;

public class SServer extends Service {

    /**
     * The help table in getHelpDoc writes 8080 as literal text, so it does not follow this field.
     */
    final int SERVER_PORT = 8080;
    /**
     * Shared by the accept thread, which adds clients, and each client thread, which removes
     * itself. Iterating must hold the list's own lock, as getAllClient and sendToAllClient do,
     * because the synchronized wrapper only guards single calls.
     */
    final List<NewClient> clientList = Collections.synchronizedList(new ArrayList<NewClient>());
    /**
     * The JSON text of every success reply, built once per service instance.
     */
    final String successResponse = ServerResponseNew.getSucess();
    final String failResponse = ServerResponseNew.getFailure();
    /**
     * Upper bound for the sound play count command; the lower bound of 2 is applied where the
     * count is stored.
     */
    final int maxSoundPlay = 60;
    /**
     * Assigned on the accept thread and read by stopServer and by every client loop, which stops
     * once this socket is closed.
     */
    ServerSocket serverSocket = null;

    /**
     * Numbers clients from 1 in list order, then puts the heading first. For example, two
     * connections give "Connected Clients\n1. <address>\n2. <address>\n". Any exception yields an
     * empty string rather than a partial list.
     */
    private String getAllClient() {

        String clients = "";
        try {

            synchronized (clientList) {
                for (int i = 0; i < clientList.size(); i++) {
                    clients = clients.concat(String.valueOf(i + 1).concat(". " + clientList.get(i).getClientAddress())).concat("\n");
                }
            }
            clients = "Connected Clients\n" + clients;
        } catch (Exception e) {
            Messages.log("getAllClient:" + e.toString());
            clients = "";
        }
        return clients;
    }

    /**
     * Builds the rows that replace #helpData in help.html. Each row gives an action, its browser
     * URL on this device's IP and the matching socket command, with - where there is none. &lt and
     * &gt render the angle brackets around the placeholders.
     */
    private String getHelpDoc() {

        String ipAddress = DeviceUtil.getMyIpAddress(getApplicationContext());
        String helpData = "";

        try {
            helpData = "<tr> <td>Port</td> <td>8080</td> <td>8080</td> </tr>";
            helpData += "<tr> <td>Connect</td> <td>-</td> <td>telnet " + ipAddress + " 8080</td> </tr>";
            helpData += "<tr> <td>Add Room</td> <td>http://" + ipAddress + ":8080/r&ltroomId&gt,&ltroomName&gt</td> <td>r&ltroomId&gt,&ltroomName&gt</td> </tr>";
            helpData += "<tr> <td>Update Room</td> <td>http://" + ipAddress + ":8080/r&ltoldRoomId&gt,&ltnewRoomName&gt</td> <td>r&ltoldRoomId&gt,&ltnewRoomName&gt</td> </tr>";
            helpData += "<tr> <td>Delete Room</td> <td>http://" + ipAddress + ":8080/x&ltroomId&gt</td> <td>x&ltroomId&gt</td> </tr>";
            helpData += "<tr> <td>Start Calling</td> <td>http://" + ipAddress + ":8080/start.php?rid=&ltroomId&gt[&b=&ltbetteryValue&gt]</td> <td>s&ltroomId&gt,1</td> </tr>";
            helpData += "<tr> <td>Stop Calling</td> <td>http://" + ipAddress + ":8080/stop.php?rid=&ltroomId&gt[&b=&ltbetteryValue&gt]</td> <td>s&ltroomId&gt,0</td> </tr>";
            helpData += "<tr> <td>Connected Devices</td> <td>http://" + ipAddress + ":8080/list</td> <td>list</td> </tr>";
            helpData += "<tr> <td>Download Report</td> <td>http://" + ipAddress + ":8080/download</td> <td>-</td> </tr>";
            helpData += "<tr> <td>Help</td> <td>http://" + ipAddress + ":8080/help</td> <td>-</td> </tr>";
            helpData += "<tr> <td>Disconnect</td> <td>-</td> <td>exit</td> </tr>";

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return helpData;
    }

    /**
     * Reports the port actually bound, read from the socket rather than from SERVER_PORT.
     */
    private String getPort() {
        return String.valueOf(serverSocket.getLocalPort());
    }

    /**
     * Writes to every client whose thread is still running, the sender included. It holds the list
     * lock, so no client can be added or removed during the loop.
     */
    private void sendToAllClient(String message) {
        try {

            synchronized (clientList) {
                for (int i = 0; i < clientList.size(); i++) {

                    if (clientList.get(i).isAlive())
                        clientList.get(i).sendResponse(message);
                }
            }

        } catch (Exception e) {
            Messages.log("sendToAllClient:" + e.toString());
        }
    }

    /**
     * Listens on a background thread because accept blocks. Each accepted socket becomes a
     * NewClient added to clientList before it starts, so list output shows it at once. The list is
     * cleared first so no entries from an earlier run remain. When stopServer closes the socket,
     * accept throws an IOException, which is logged and ends the thread.
     */
    private void startServer() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    serverSocket = new ServerSocket(SERVER_PORT);
                    serverSocket.setReuseAddress(true);
                    Messages.log("New Server start on port " + getPort() + ".");
                    clientList.clear();
                    while (!Thread.currentThread().isInterrupted()) {
                        // Checked before each accept, so a socket closed between connections ends
                        // the loop.
                        if (serverSocket != null && serverSocket.isClosed()) break;
                        Socket socket = serverSocket.accept();
                        NewClient client = new NewClient(socket);
                        clientList.add(client);
                        client.start();
                    }

                } catch (IOException e) {
                    Messages.log("startServer:" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Closing the listening socket is how the accept loop and the client loops are told to stop. A
     * socket that is already closed or was never created is left alone.
     */
    private void stopServer() {

        try {

            if (serverSocket != null && !serverSocket.isClosed()) {
                Messages.log("Server close on port " + getPort() + " ");
                serverSocket.close();
            }

        } catch (Exception e) {
            Messages.log("stopServer:" + e.toString());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();

        try {

            // schedule a restart of this service shortly after it is destroyed
            Intent serviceIntent = new Intent(getApplicationContext(), this.getClass());
            serviceIntent.setPackage(getPackageName());
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, serviceIntent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 2000, restartServicePI);

        } catch (Exception e) {
            startServer();
        }
    }

    /**
     * One thread per accepted connection. It owns the socket and its output stream, and other
     * threads call sendResponse on it for broadcasts.
     */
    class NewClient extends Thread {

        private Socket socket;
        /**
         * Created in run, so sendResponse can only write once run has opened the streams.
         */
        DataOutputStream dataOutputStream = null;

        NewClient(Socket socket) {
            this.socket = socket;
            Messages.log(getClientAddress() + " is connected.");
        }

        /**
         * Gives the remote address without the leading slash of its string form. It returns an
         * empty string when there is no connected socket.
         */
        private String getClientAddress() {

            return (socket != null) ? (socket.isConnected()) ? socket.getRemoteSocketAddress().toString().replace("/", "") : "" : "";
        }

        /**
         * Each message ends with CRLF, so line-based clients see it as one reply. A null message
         * is dropped, and write errors are only logged, so the caller carries on.
         */
        private void sendResponse(String message) {

            if (message == null) return;

            try {

                dataOutputStream.writeBytes(message + "\r\n");
                dataOutputStream.flush();

            } catch (IOException e) {
                Messages.log("sendResponse:" + e.toString());
            }
        }

        /**
         * Reads one command per line until end of stream, exit, or the listening socket closing. A
         * browser request line is cut down to its path and answered once, and then the connection
         * closes. Raw socket clients loop for more commands. A failure inside a command branch is
         * answered with the failure JSON instead of ending the loop.
         */
        @Override
        public void run() {

            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            String request;

            try {

                inputStream = socket.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                dataOutputStream = new DataOutputStream(socket.getOutputStream());


                while (true) {

                    if (serverSocket != null && serverSocket.isClosed()) break;
                    // end of stream: the client has disconnected
                    if ((request = bufferedReader.readLine()) == null) break;

                    boolean isSocket = true;
                    // A browser line keeps only the text between the first slash and the next
                    // space. In GET /list HTTP/1.1 the slash is at 4, so start is 5; the next
                    // space is at 9, so the request becomes list. With no later space, substring
                    // throws and the whole line is kept.
                    if (request.startsWith(RequestConstants.BROWSER_REQUEST)) {

                        try {
                            int start = request.indexOf('/') + 1;
                            int end = request.indexOf(' ', start);
                            request = request.substring(start, end);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Marks the request as one-shot, so the loop closes the connection after
                        // answering.
                        isSocket = false;
                    }

                    if (request.equalsIgnoreCase(RequestConstants.EXIT)) break;

                    // Broadcast and list reply at once and skip the request logging below. A
                    // browser connection then closes, and a socket one waits for more.
                    if (request.equalsIgnoreCase(RequestConstants.BROADCAST)) {
                        sendToAllClient("This is a broadcast message.");
                        if (isSocket) continue;
                        break;
                    }

                    if (request.equalsIgnoreCase(RequestConstants.CLIENT_LIST)) {
                        sendResponse(getAllClient());
                        if (isSocket) continue;
                        break;
                    }

                    Messages.log("request:" + request);

                    // Browser start and stop URLs are rewritten into the socket form (prefix, then
                    // rid,status,b), so the room branch below handles both. A missing rid or b
                    // becomes 0.
                    if (request.toLowerCase().contains(RequestConstants.BROWSER_START)) {
                        String rid = Common.getQueryValue(request, "rid");
                        String b = Common.getQueryValue(request, "b");
                        rid = (rid == null || rid.isEmpty()) ? "0" : rid;
                        b = (b == null || b.isEmpty()) ? "0" : b;
                        request = RequestConstants.ROOM_START_STOP + rid + "," + RequestConstants.ROOM_START + "," + b;
                    }

                    if (request.toLowerCase().contains(RequestConstants.BROWSER_STOP)) {
                        String rid = Common.getQueryValue(request, "rid");
                        String b = Common.getQueryValue(request, "b");
                        rid = (rid == null || rid.isEmpty()) ? "0" : rid;
                        b = (b == null || b.isEmpty()) ? "0" : b;
                        request = RequestConstants.ROOM_START_STOP + rid + "," + RequestConstants.ROOM_STOP + "," + b;
                    }

                    // After the first character is dropped, 5,1,80 splits into room 5, status 1
                    // and battery 80, while 5,1 gives battery 0. A non-numeric field makes
                    // Integer.valueOf throw, and the catch below answers with failure.
                    if (request.toLowerCase().startsWith(RequestConstants.ROOM_START_STOP) && request.split(",").length > 1) {

                        try {

                            request = request.substring(1);
                            String roomId = request.split(",")[0]; //room id
                            String status = request.split(",")[1]; //status
                            String batteryPer = request.split(",").length > 2 ? request.split(",")[2] : "0";

                            // When either field is empty, nothing is stored and no reply is
                            // written.
                            if (!roomId.isEmpty() && !status.isEmpty()) {

                                ProcessMaster processMaster = new ProcessMaster();
                                processMaster.setRoomId(Integer.valueOf(roomId));
                                processMaster.setStatus(Integer.valueOf(status));
                                processMaster.setBatteryPer(Integer.valueOf(batteryPer));

                                // Status is compared as text, so a status matching neither
                                // constant stores nothing and writes no reply.
                                if (status.equals(RequestConstants.ROOM_START)) {

                                    try {
                                        // The sound plays twice on its own thread, so the reply
                                        // and later commands do not wait for it.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                new SoundUtility(getApplicationContext()).playRepeatSoundWithCount(2);
                                            }
                                        }.start();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // A start inserts a new process row with empty end fields.
                                    // createProcess counts as successful when it returns a
                                    // positive value.
                                    processMaster.setIsAttempt(0);
                                    processMaster.setStartDateTime(DateUtil.getCurrentDateForDatabase());
                                    processMaster.setStartTime(DateUtil.getCurrentTimeForDatabase());
                                    processMaster.setEndDateTime("");
                                    processMaster.setEndTime("");

                                    DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                                    long result = helper.createProcess(processMaster);
                                    helper.closeDB();
                                    sendResponse((result > 0 ? successResponse : failResponse));

                                } else if (status.equals(RequestConstants.ROOM_STOP)) {

                                    // A stop marks the process as attempted and fills its end date
                                    // and time. updateProcess gets the room id, status, battery
                                    // and end fields, but no start time.
                                    processMaster.setIsAttempt(1);
                                    processMaster.setEndDateTime(DateUtil.getCurrentDateForDatabase());
                                    processMaster.setEndTime(DateUtil.getCurrentTimeForDatabase());

                                    DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                                    boolean result = helper.updateProcess(processMaster);
                                    helper.closeDB();
                                    sendResponse((result ? successResponse : failResponse));
                                }
                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                            Messages.log(ex.toString());
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().startsWith(RequestConstants.ROOM_ADD_UPDATE) && request.split(",").length == 2) {

                        try {

                            request = request.substring(1);
                            String roomId = request.split(",")[0];
                            String roomNo = request.split(",")[1];

                            if (!roomId.isEmpty() && !roomNo.isEmpty()) {

                                RoomMaster roomMaster = new RoomMaster();
                                roomMaster.setRoomId(Integer.parseInt(roomId));
                                roomMaster.setRoomNo(roomNo);

                                DatabaseHelper helper = new DatabaseHelper(getApplicationContext());

                                if (helper.isRoomExists(roomId))
                                    sendResponse(helper.updateRoom(roomMaster) ? successResponse : failResponse);
                                else
                                    sendResponse(helper.createRoom(roomMaster) > 0 ? successResponse : failResponse);

                                helper.closeDB();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Messages.log(ex.toString());
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().startsWith(RequestConstants.ROOM_DELETE) && request.length() > 1) {

                        String roomId = request.substring(1);

                        try {
                            DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                            boolean result = helper.deleteRoom(Integer.valueOf(roomId));
                            helper.closeDB();
                            sendResponse(result ? successResponse : failResponse);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().startsWith(RequestConstants.ROOM_DISPLAY_LIMIT)) {

                        try {

                            String limit = request.substring(1);

                            if (!limit.isEmpty()) {
                                MainActivity.setLimit(Integer.parseInt(limit));
                                sendResponse(successResponse);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().startsWith(RequestConstants.SOUND_ON_OFF)) {

                        try {

                            String sound = request.substring(1);

                            if (!sound.isEmpty()) {
                                new MyPreference(getApplicationContext()).setSoundOnOff(sound.equals("1"));
                                sendResponse(successResponse);
                            } else {
                                sendResponse(failResponse);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().startsWith(RequestConstants.SOUND_PLAY_COUNT)) {

                        try {

                            String count = request.substring(1);

                            if (!count.isEmpty()) {

                                MyPreference pref = new MyPreference(getApplicationContext());
                                int soundCount = Integer.parseInt(count);
                                soundCount = (soundCount > maxSoundPlay) ? maxSoundPlay : soundCount;
                                soundCount = (soundCount < 2) ? 2 : soundCount;
                                pref.setSoundPlayCount(soundCount);
                                sendResponse(successResponse);

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().equals(RequestConstants.DOWNLOAD_REQUEST)) {

                        sendResponse(Common.HTML_CONTENT);
                        sendResponse(Common.readAssetsFile(getApplicationContext(), "report.html").
                                replace("#today", DateUtil.getDate(DateUtil.getCurrentDateTime(), "dd/MM/yyyy")));

                    } else if (request.toLowerCase().contains(RequestConstants.DOWNLOAD_FILE)) {

                        try {

                            int index = request.indexOf("rdate=") + 6;
                            String rdate = URLDecoder.decode(request.substring(index), "UTF-8");

                            DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                            String csv = helper.getDatewiseReport(rdate);
                            helper.closeDB();

                            sendResponse(((csv != null && !csv.isEmpty()) ? Common.setCsvContent(rdate) + "\n" + csv.trim() : "No Record Found."));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else if (request.toLowerCase().equals(RequestConstants.HELP)) {

                        sendResponse(Common.HTML_CONTENT);

                        String helpHtml = Common.readAssetsFile(getApplicationContext(), "help.html");
                        String deviceData = "<tr> <td>Manufacturer</td> <td>" + DeviceUtil.getManufacturer() + "</td> </tr>";
                        deviceData += "<tr> <td>Model</td> <td>" + DeviceUtil.getModel() + "</td> </tr>";
                        deviceData += "<tr> <td>Device Name</td> <td>" + DeviceUtil.getDeviceName() + "</td> </tr>";
                        deviceData += "<tr> <td>Android Version</td> <td>" + DeviceUtil.getDeviceOsVersion() + "</td> </tr>";
                        deviceData += "<tr> <td>IP Address</td> <td>" + DeviceUtil.getMyIpAddress(getApplicationContext()) + "</td> </tr>";

                        helpHtml = helpHtml.replace("#deviceData", deviceData).replace("#helpData", getHelpDoc());
                        sendResponse(helpHtml);

                    } else if (request.toLowerCase().equals("backup")) {

                        try {

                            String message = DatabaseUtils.Backup(getApplicationContext(), DatabaseHelper.DATABASE_NAME, DateUtil.getFileName());
                            if (message.isEmpty()) {
                                sendResponse(failResponse);
                            } else {
                                sendResponse("File created at " + message);
                                sendResponse(successResponse);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sendResponse(failResponse);
                        }

                    } else {
                        Messages.log(getClientAddress() + " says, " + request);
                        sendResponse(failResponse);
                    }

                    // Exactly one command is handled for each browser connection.
                    if (!isSocket) break;
                }

            } catch (Exception e) {
                Messages.log("run:" + e.toString());
                sendResponse(failResponse);
            } finally {

                try {

                    if (inputStream != null) inputStream.close();
                    if (bufferedReader != null) bufferedReader.close();
                    if (dataOutputStream != null) dataOutputStream.close();

                    if (socket != null && socket.isConnected()) {
                        socket.close();
                        clientList.remove(this);
                    }

                } catch (Exception e) {
                    Messages.log("run finally:" + e.toString());
                }
            }
        }
    }
}
