/*
 * Writes reported errors to the Android error log with their stack traces.
 */
package errors;

import android.util.Log;

import javax.inject.Inject;

/** Records non-fatal errors in the log. */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    @Inject
    public ErrorHandler() {
    }

    public void report(Throwable error) {
        // A null message is logged as the text null.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public void logError(Throwable error) {
        report(error);
    }
}
