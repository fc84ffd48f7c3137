/*
 * Stores sound settings and a close flag in a private SharedPreferences file named "MyPreference".
 * The server switch is read from the default preferences file instead. Also holds static format
 * strings and a request code used elsewhere.
 */
package quarivex.app.room.calling.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import quarivex.app.utils.Messages;

public class MyPreference {

    public static String dateFormat = "yyyy-MM-dd";
    public static String dateFormatDisplay = "dd-MM-yyyy";
    public static String decimalFormat = "%.2f";
    private SharedPreferences preference;
    private Context context;

    public MyPreference(Context context) {
        this.context = context;
        // Every instance opens the same named file, so a value written through one instance can be
        // read through any other.
        preference = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
    }

    public void setSoundOnOff(boolean isOn) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("sound_on_off", isOn);
        editor.apply();
    }

    public boolean getSoundOnOff() {
        // Sound stays on until it is switched off.
        return preference.getBoolean("sound_on_off", true);
    }

    public void setSoundPlayCount(int playCount) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("sound_play_count", playCount);
        editor.apply();
    }

    public int getSoundPlayCount() {
        // Four beeps when no count has been saved.
        return preference.getInt("sound_play_count", 4);
    }

    public boolean getServerPreference() {
        // Reads the default preferences file, not "MyPreference", so clearAll does not reset this
        // setting.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isServerOn = settings.getBoolean(Common.ServerOnOffPreference, false);
        Messages.log("isServerOn : " + isServerOn);
        return isServerOn;
    }

    public void setCloseActive(Boolean isOn) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("iscloseactive", isOn);
        editor.apply();
    }

    public void clearAll() {
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        // commit writes synchronously, whereas the setters use apply.
        editor.commit();
    }

    public static int REQUEST_FILTER = 301;
}
