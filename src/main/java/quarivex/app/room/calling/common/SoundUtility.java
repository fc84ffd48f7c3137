/*
 * Plays raw audio clips one after another from a shared list. prepareToken builds the list "room",
 * then an optional letter, then the spoken number; playRepeatSoundWithCount builds a list of
 * identical beeps. playSound(0) starts the chain, and each completion releases its player and
 * starts the next index. A later call replaces soundList, so a chain already running continues at
 * its next index in the new list.
 */
package quarivex.app.room.calling.common;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import quarivex.app.room.calling.R;
import quarivex.app.utils.Messages;

public class SoundUtility {
    private Context context;
    private List<Integer> soundList;

    public SoundUtility(Context context) {
        this.context = context;
    }

    private int getAlphabetRawResource(String name) {
        // getIdentifier returns 0 when no raw resource has that name.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());

    }

    private int getNumberRawResource(String name) {
        // Number clips are named with an "a" prefix because Android resource names must start with
        // a letter, so "7" maps to a7.
        return context.getResources().getIdentifier("a" + name, "raw", context.getPackageName());

    }

    public void play(final String tokenNo) {
        prepareToken(tokenNo);
    }

    private MediaPlayer.OnPreparedListener mediaPlayerOnPreparedListener(final int index) {

        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        };

    }

    private MediaPlayer.OnCompletionListener completionListener(final int index) {
        return new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                playSound(index + 1);


            }
        };
    }

    private void playSound(int pos) {

        // The chain ends once the index passes the last clip.
        if (pos > soundList.size() - 1)
            return;


        MediaPlayer mp = MediaPlayer.create(context, soundList.get(pos));
        mp.setOnPreparedListener(mediaPlayerOnPreparedListener(pos));
        mp.setOnCompletionListener(completionListener(pos));

    }

    private void prepareToken(String tokenNo) {

        soundList = new ArrayList<>();

        soundList.add(R.raw.room);

        // A leading letter is spoken as its own clip: "B12" queues room, b, then the number 12.
        String firstCharacter = tokenNo.substring(0, 1);
        if (firstCharacter.toLowerCase().matches("[a-z]")) {
            soundList.add(getAlphabetRawResource(firstCharacter.toLowerCase()));
            tokenNo = tokenNo.substring(1);
        }


        // A token that is only a letter announces just "room" and the letter.
        if (tokenNo.length() == 0)
            return;

        // Non-digit text makes Integer.valueOf throw. Only the last four digits are split out:
        // 2345 queues a2, a1000, a3, a100, a40, a5.
        int number = Integer.valueOf(tokenNo);
        int thousand = (number / 1000) % 10;
        int hundred = (number / 100) % 10;
        int ten = (number / 10) % 10;
        int one = number % 10;
        int teens = number % 100;


        if (thousand != 0) {
            soundList.add(getNumberRawResource(String.valueOf(thousand)));
            soundList.add(R.raw.a1000);
        }


        if (hundred != 0) {
            soundList.add(getNumberRawResource(String.valueOf(hundred)));
            soundList.add(R.raw.a100);
        }

        // 0 to 19 each have their own clip. 20 to 99 use tens then ones, so 45 queues a40, a5 and
        // 40 queues a40. A zero after thousands or hundreds is not spoken, so 1000 queues a1, a1000.
        if (teens < 20) {
            // A token of 0 queues a0.
            if (teens != 0 || (thousand == 0 && hundred == 0))
                soundList.add(getNumberRawResource(String.valueOf(teens)));

        } else {

            soundList.add(getNumberRawResource(String.valueOf(ten * 10)));
            if (one != 0)
                soundList.add(getNumberRawResource(String.valueOf(one)));


        }

        if (soundList.size() > 0)
            playSound(0);


    }

    /**
     * A count of 0 or less plays nothing; otherwise the same beep clip plays count times in a row.
     */
    public void playRepeatSoundWithCount(int count) {
        try {
            Messages.log("Count:" + count);

            soundList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                soundList.add(R.raw.beep_new);
            }

            if (soundList.size() > 0)
                playSound(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
