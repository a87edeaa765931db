package ru.prideren.englishwords.main;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen's host part that the menu talks to: restarting the screen, and the calls the
 * screen makes on the menu.
 */
public abstract class MainActivityBase extends AppCompatActivity {
    static final String KEY_OPEN_MENU = "open_menu";

    /** Calls the main screen makes on the menu. */
    public interface MenuHostCallbacks {
        void refreshPurchaseIfResumed();
    }

    /** Told when a premium screen that the menu opened has closed. */
    public interface MenuHostListener {
        void onPremiumFlowClosed();
    }

    /**
     * Starts the main screen anew, as a new task, so every screen reloads; open shows the menu
     * first.
     */
    public void restartWithMenu(boolean open) {
        startActivity(new Intent(this, MainActivity.class)
                .putExtra(KEY_OPEN_MENU, open)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
