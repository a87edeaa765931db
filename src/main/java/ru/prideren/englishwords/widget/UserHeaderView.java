/*
 * A vertical header built in code with an email line, a hint line and a sign-in button;
 * setSignInVisible switches between showing the email and showing the hint with the button. It
 * starts in the signed-out state, so callers set the email and call setSignInVisible(false) once a
 * user is known.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.Strings;

/**
 * The menu's account header: the signed-in user's email, or a hint with a sign-in button.
 */
public class UserHeaderView extends LinearLayout {
    private final TextView emailView;
    private final TextView hintView;
    private final Button signInButton;

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        emailView = new TextView(context);
        emailView.setTextSize(18);
        addView(emailView);
        hintView = new TextView(context);
        addView(hintView);
        signInButton = new Button(context);
        signInButton.setText(Strings.account_sign_in);
        addView(signInButton);
        setSignInVisible(true);
    }

    public void setSignInHintText(String hint) {
        hintView.setText(hint);
    }

    public void setSignInClickListener(OnClickListener listener) {
        signInButton.setOnClickListener(listener);
    }

    /** Shows the hint and the sign-in button, or the email in their place. */
    public void setSignInVisible(boolean visible) {
        hintView.setVisibility(visible ? VISIBLE : GONE);
        signInButton.setVisibility(visible ? VISIBLE : GONE);
        // The email is hidden exactly when the hint and button show, so the two states never
        // appear together.
        emailView.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setUserEmail(String email) {
        emailView.setText(email);
    }
}
