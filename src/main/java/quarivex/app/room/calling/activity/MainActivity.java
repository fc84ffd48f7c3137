/*
 * Shows a grid of room statuses read from the local database for today's date and reloads it every
 * five seconds while the screen is visible. onCreate binds the views, loads the list once, starts
 * the SServer service if it isn't running and sets the music stream volume. A Handler runnable is
 * posted in onStart and removed in onStop, so polling runs only between those callbacks. Tapping
 * an active room card writes a process row and reloads the grid. roomsList is shared by the loader
 * and the click handler, so a click position indexes the list from the most recent load.
 */
package quarivex.app.room.calling.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import quarivex.app.room.calling.R;
import quarivex.app.room.calling.adapter.RoomCallingListAdapter;
import quarivex.app.room.calling.common.Common;
import quarivex.app.room.calling.common.MyPreference;
import quarivex.app.room.calling.database.DatabaseHelper;
import quarivex.app.room.calling.interfaces.RecyclerViewClickListener;
import quarivex.app.room.calling.module.ProcessMaster;
import quarivex.app.room.calling.module.RoomStatus;
import quarivex.app.room.calling.service.SServer;
import quarivex.app.utils.DateUtil;
import quarivex.app.utils.DeviceUtil;
import quarivex.app.utils.Messages;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewClickListener {
    /**
     * Static row limit passed to the status query; setLimit changes it for every instance, and the
     * next load uses the new value.
     */
    static int _limit = 0;
    Context context;
    RoomCallingListAdapter adapter;
    RecyclerView recycleList;
    GridLayoutManager gridLayout;
    /**
     * Milliseconds between periodic reloads, and also the delay before the first periodic reload
     * after onStart.
     */
    int POST_DELAY = 5000;
    /**
     * Replaced by a new list on each successful load, not changed in place, so the adapter must be
     * given each new list.
     */
    List<RoomStatus> roomsList = new ArrayList<>();


    Handler handler = new Handler();


    // Refreshes the room list periodically
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getAllRoomWithStatus();
            // Reposts itself after each run, so one post in onStart keeps a 5000 ms cycle going
            // until removeCallbacks in onStop.
            handler.postDelayed(this, POST_DELAY);
        }
    };

    RelativeLayout rl_bottom_view, rl_data_not_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeControls();
        context = this;
        adapter = new RoomCallingListAdapter(context, roomsList, this);
        CheckPermission();

        // Loads once right away so the grid isn't empty during the first five seconds before the
        // runnable fires.
        getAllRoomWithStatus();
        StartServer();
        setFullVolume();

        // This replaces the process-wide default handler for every thread. It stops SServer, then
        // passes the throwable on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                //this method runs when crash occurs in the app

                Messages.log("uncaughtException");
                try {
                    Intent intent = new Intent(MainActivity.this, SServer.class);
                    stopService(intent);
                } catch (Exception e1) {
                    Messages.log("uncaughtException: " + e1.toString());
                    e1.printStackTrace();
                }
                if (previousHandler != null) previousHandler.uncaughtException(thread, e);
            }
        });

    }

    private void CheckPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_BOOT_COMPLETED") != PackageManager.PERMISSION_GRANTED) {
                // The request code is 1; the permission is only requested on API 23 and above, and
                // lower versions skip the check.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECEIVE_BOOT_COMPLETED"}, 1);
            }
        }
    }


    private void setFullVolume() {

        try {

            AudioManager audioManager = (AudioManager) getSystemService(
                    Context.AUDIO_SERVICE);
            if (audioManager != null) {

                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Sets the stream one step below its maximum, for example a maximum of 15 gives
                // 14.
                maxVolume = maxVolume - 1;

                Messages.log("Max Volume:" + maxVolume);

                // FLAG_PLAY_SOUND asks the system to play a sound as the volume changes.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void setLimit(final int limit) {
        try {

            _limit = limit;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void StartServer() {

        try {

            Intent intent = new Intent(this, SServer.class);

            // Checked first so that repeated calls from onCreate and onResume don't issue another
            // start while the service is already running.
            if (!Common.isMyServiceRunning(this, SServer.class)) {

                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllRoomWithStatus() {

        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {

            // Rows are filtered by today's date formatted with MyPreference.dateFormat and capped
            // by _limit. If the query throws, the catch leaves the previous list and view
            // visibility unchanged.
            roomsList = databaseHelper.getRoomStatusList(_limit, DateUtil.getDate(new Date(), MyPreference.dateFormat));
            databaseHelper.closeDB();

            if (roomsList.size() > 0) {
                rl_data_not_found.setVisibility(View.GONE);
                recycleList.setVisibility(View.VISIBLE);


                if (adapter == null) {

                    adapter = new RoomCallingListAdapter(context, roomsList, this);

                } else {

                    // The existing adapter is reused and given the new list, because roomsList now
                    // points to a different object than the one the adapter was built with.
                    adapter.ChangeDataSource(roomsList);
                }

                recycleList.setAdapter(adapter);

            } else {

                // An empty result hides the grid and shows the not-found layout instead of leaving
                // stale cards visible.
                recycleList.setVisibility(View.GONE);
                rl_data_not_found.setVisibility(View.VISIBLE);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initializeControls() {

        rl_bottom_view = findViewById(R.id.rl_bottom_view);
        rl_bottom_view.setOnClickListener(this);

        rl_data_not_found = findViewById(R.id.rl_data_not_found);
        recycleList = findViewById(R.id.recycleList);


        // This first manager is replaced a few lines below by one sized for the orientation.
        gridLayout = new GridLayoutManager(context, 2);
        recycleList.setLayoutManager(gridLayout);
        adapter = new RoomCallingListAdapter(context, roomsList,  this);


        // Portrait uses 2 columns and landscape uses 3. The column count is chosen each time the
        // activity is created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recycleList.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recycleList.setLayoutManager(new GridLayoutManager(this, 3));
        }

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtil.hideNavigation(this);
        StartServer();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with removeCallbacks in onStop, so each start/stop cycle posts at most one
        // runnable chain.
        handler.postDelayed(runnable, POST_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();

        handler.removeCallbacks(runnable);
    }

    public void preferenceChangesUpdateServer() {

        // If the service isn't running it is simply started. Otherwise it is stopped, and onResume
        // or a later call starts it again.
        if (!Common.isMyServiceRunning(this, SServer.class)) {

            Intent intent = new Intent(this, SServer.class);
            startService(intent);

        } else {

            final MyPreference mPreference = new MyPreference(this);

            // The close-active flag is true while stopService is called and is cleared about 200
            // ms later on the main thread.
            mPreference.setCloseActive(true);

            stopService(new Intent(this, SServer.class));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPreference.setCloseActive(false);
                }
            }, 200);
        }

    }

    @Override
    public void recycleViewListClicked(View v, int position) {

        if (v.getId() == R.id.cardRoom) {

            //room status active or deactive check

            if (position != RecyclerView.NO_POSITION && roomsList.get(position).getStatus() == 1) {

                DatabaseHelper databaseHelper = new DatabaseHelper(context);

                // The room id comes from the card view's tag, cast to Integer, and the battery
                // value is copied from the tapped row.
                ProcessMaster process = new ProcessMaster(1, 0, (Integer) v.getTag(),
                        DateUtil.getCurrentTimeForDatabase(), DateUtil.getCurrentDateForDatabase(),
                        roomsList.get(position).getBatteryPer());

                boolean saveProcess = databaseHelper.updateProcess(process);

                if (saveProcess) {

                    // The grid reloads only when the update reports success. On failure the
                    // displayed statuses stay as they were.
                    getAllRoomWithStatus();

                }

            }


        }

    }
}
