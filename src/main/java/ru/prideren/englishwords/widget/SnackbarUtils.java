package ru.prideren.englishwords.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class SnackbarUtils {

    public static void show(int messageRes, Context context) {
        Toast.makeText(context.getApplicationContext(), messageRes, Toast.LENGTH_SHORT).show();
    }
}
