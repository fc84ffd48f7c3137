/*
 * Robolectric tests of the shared helpers the app builds on: SoundUtility's spoken token,
 * ValidationUtils' checks, MyPreference's defaults and the app's ExceptionHandler, each exercised
 * directly on the test application without launching an activity.
 */
package quarivex.app.room.calling.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import quarivex.app.room.calling.Clips;
import quarivex.app.utils.ExceptionHandler;

/** The library calls, and the rules that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clips is created before play so its listener sees every player; 5 s of looper time lets the
     * run of 100 ms clips finish.
     */
    private void playAll(String token, String... clips) {
        Clips played = new Clips(app);
        new SoundUtility(app).play(token);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(clips), played.names());
    }

    @Test
    public void playsRoomTheLetterAndTheNumberInTurn() {
        // B1234 splits into the word room, the letter b, then 1 thousand, 2 hundred, 30 and 4.
        playAll("B1234", "room", "b", "a1", "a1000", "a2", "a100", "a30", "a4");
        // 712 gives 7 hundred then 12 as one clip; 40 is one clip; 1000 ends after its thousand
        // with nothing more.
        playAll("712", "room", "a7", "a100", "a12");
        playAll("40", "room", "a40");
        playAll("1000", "room", "a1", "a1000");
    }

    @Test
    public void validatesTextEmailSpinnerAndMobileNumber() {
        // Whitespace alone counts as empty.
        assertTrue(ValidationUtils.isEmptyText("  "));
        assertFalse(ValidationUtils.isEmptyText("a"));

        EditText edit = new EditText(app);
        edit.setText(" ");
        assertTrue(ValidationUtils.isEmptyEditext(edit));
        // The two-argument form sets the message as the field's error when empty and clears it
        // when filled.
        assertTrue(ValidationUtils.isEmptyEditext(edit, "Required"));
        assertEquals("Required", edit.getError().toString());
        edit.setText("x");
        assertFalse(ValidationUtils.isEmptyEditext(edit, "Required"));
        assertNull(edit.getError());

        edit.setText("someone@example.com");
        // These checks return true for bad input: a full address gives false, a bare prefix gives
        // true and an error.
        assertFalse(ValidationUtils.isEmailIDValidation(edit));
        edit.setText("someone@");
        assertTrue(ValidationUtils.isEmailIDValidation(edit));
        assertEquals("Not valid Email address.", edit.getError().toString());

        // 10 or 11 digits pass; 9, 12 and a number with a space fail.
        for (String good : new String[] {"0123456789", "01234567890"}) {
            edit.setText(good);
            assertFalse(good, ValidationUtils.isMobileNoValidation(edit));
        }
        for (String bad : new String[] {"012345678", "012345678901", "01234 56789"}) {
            edit.setText(bad);
            assertTrue(bad, ValidationUtils.isMobileNoValidation(edit));
        }

        Spinner spinner = new Spinner(app);
        spinner.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"Choose", "One"}));
        FrameLayout parent = new FrameLayout(app);
        parent.addView(spinner);
        // The spinner gets a parent and is measured and laid out, as on screen, before each check.
        parent.measure(500, 500);
        parent.layout(0, 0, 500, 500);
        // Index 0 is the unchosen first entry and counts as a failure.
        assertTrue(ValidationUtils.isSpinnerIndexZero(spinner, "Pick one"));
        spinner.setSelection(1);
        parent.layout(0, 0, 500, 500);
        assertFalse(ValidationUtils.isSpinnerIndexZero(spinner, "Pick one"));
    }

    @Test
    public void clearAllResetsTheSoundSettingsAndTheServerSwitchIsReadFromTheDefaults() {
        MyPreference preference = new MyPreference(app);
        preference.setSoundOnOff(false);
        preference.setSoundPlayCount(9);
        // clearAll brings back sound on and a play count of 4.
        preference.clearAll();
        assertTrue(preference.getSoundOnOff());
        assertEquals(4, preference.getSoundPlayCount());

        // The server switch is read from the default shared preferences, so writing there flips
        // it.
        assertFalse(preference.getServerPreference());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Common.ServerOnOffPreference, true).commit();
        assertTrue(preference.getServerPreference());
    }

    @Test
    public void theAppsExceptionHandlerHandsTheThrowableOn() {
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        // Constructing it installs it at once and keeps the recorder as the handler to pass to.
        ExceptionHandler handler = new ExceptionHandler(app);
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        RuntimeException crash = new RuntimeException("crash");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
    }
}
