/*
 * The sign-in screen, opened over the event list when no username is stored and from the drawer's
 * first entry when nobody is signed in. Its text holds two clickable parts: one opens the login
 * dialog, the other the sign-up dialog. Both write the username to the "settings" preferences and
 * close this screen when they succeed.
 */
package com.dalvotor.event.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;

import com.dalvotor.event.R;
import com.dalvotor.event.util.LoginClickableSpan;
import com.dalvotor.event.util.SignupClickableSpan;
import com.dalvotor.event.view.FontTextView;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

        String loginText = getString(R.string.login_with_email);
        String signupText = getString(R.string.login_screen_signup);

        // The text is laid out as login + "\n" + sign-up; each part is its own span.
        SpannableString ss = new SpannableString(loginText + "\n" + signupText);
        ss.setSpan(new LoginClickableSpan(this, editor), 0, loginText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new SignupClickableSpan(this, editor), loginText.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        FontTextView text = (FontTextView) findViewById(R.id.login_text);
        text.setText(ss);
        // LinkMovementMethod is required for the spans to receive clicks.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setHighlightColor(Color.TRANSPARENT);
        text.setLinkTextColor(getResources().getColor(R.color.eventa_orange));
    }
}
