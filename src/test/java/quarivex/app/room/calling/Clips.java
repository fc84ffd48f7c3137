/*
 * Test helper hooking Robolectric's MediaPlayer shadow: the constructor registers a global create
 * listener that collects each new player's shadow, and names() turns them into raw resource entry
 * names, so build it before the code under test creates players.
 */
package quarivex.app.room.calling;

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Records the raw clips that MediaPlayer is created with, in order. */
public class Clips {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final Context context;

    public Clips(Context context) {
        this.context = context;
        // Each clip reports a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(shadow);
            }
        });
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        synchronized (players) {
            for (ShadowMediaPlayer player : players) {
                names.add(context.getResources().getResourceEntryName(player.getSourceResId()));
            }
        }
        return names;
    }
}
