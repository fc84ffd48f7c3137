/*
 * Static form checks that each return true when the input fails: empty, invalid or still at the
 * first spinner entry. The two-argument isEmptyEditext and isSpinnerIndexZero also set the view's
 * error text on failure and clear it on success. The email and mobile checks set an error but
 * never clear one.
 */
package quarivex.app.room.calling.common;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isEmptyEditext(EditText editText) {
        String strName = editText.getText().toString().trim();
        if (strName.isEmpty()) {
            return true;
        } else
            return false;
    }

    public static boolean isEmptyText(String text) {
        // Whitespace-only text counts as empty.
        String strName = text.trim();
        if (strName.isEmpty()) {
            return true;
        } else
            return false;
    }

    public static boolean isEmptyEditext(EditText editText, String errorMessage) {
        String strName = editText.getText().toString().trim();
        if (strName.isEmpty()) {
            editText.setError(errorMessage);
            return true;
        } else {
            editText.setError(null);
            return false;
        }

    }

    public static boolean isEmailIDValidation(EditText editTextEmail) {
        // The whole untrimmed text must match Android's email pattern, so a trailing space fails.
        String emailPattern = Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches() ? editTextEmail
                .getText().toString() : null;
        if (emailPattern == null) {
            editTextEmail.setError("Not valid Email address.");
            return true;
        }

        return false;

    }

    public static boolean isSpinnerIndexZero(Spinner spinner, String message) {
        if (spinner.getSelectedItemPosition() == 0) {
            // Index 0 is treated as the unchosen prompt. The selected view must be a TextView for
            // the cast to work.
            TextView errorText = (TextView) spinner.getSelectedView();
            errorText.setError(message);
            return true;
        } else {
            TextView errorText = (TextView) spinner.getSelectedView();
            errorText.setError(null);
            return false;
        }
    }

    /**
     * Requires exactly 10 or 11 digits with nothing else, so "+", spaces or dashes fail. The
     * matcher lives in a static field shared by every call.
     */
    static Pattern patternMobile = Pattern.compile("\\d{10,11}");
    static Matcher mobileMatcher;

    public static boolean isMobileNoValidation(EditText editTextMobileNo) {
        mobileMatcher = patternMobile.matcher(editTextMobileNo.getText()
                .toString());
        if (!mobileMatcher.matches()) {
            editTextMobileNo.setError("Not valid Mobile No.");
            return true;
        }
        return false;
    }
}
