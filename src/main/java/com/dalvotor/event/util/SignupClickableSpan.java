/*
 * A ClickableSpan that, when tapped, opens a full-width registration dialog with email and
 * password fields, validates them, and sends the sign-up through User.newSignUp. On a "Register"
 * reply it stores the user name through the SharedPreferences.Editor given at construction, opens
 * RegisterActivity and finishes the host activity. On "Already" it shows a toast and closes the
 * dialog; on an error it shows a toast and leaves the dialog open. The dialog's consent line is
 * one SpannableString holding two inner ClickableSpans whose offsets must match how that string is
 * joined.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.activity.RegisterActivity;
import com.dalvotor.event.model.User;
import com.dalvotor.event.view.EditTextView;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;

import ua.org.zasadnyy.zvalidations.Field;
import ua.org.zasadnyy.zvalidations.Form;
import ua.org.zasadnyy.zvalidations.validations.HasMinimumLength;
import ua.org.zasadnyy.zvalidations.validations.IsEmail;

/**
 * Each tap builds a new dialog and form; the email, password and mProgressDialog fields are
 * reassigned per tap, so they always point at the latest dialog's views.
 */
public class SignupClickableSpan extends ClickableSpan {
    /**
     * Supplied by the caller and written only after a successful sign-up; apply() commits in the
     * background.
     */
    private final SharedPreferences.Editor editor;
    private ProgressDialog mProgressDialog;
    Activity activity;
    private EditTextView password;
    private EditTextView email;

    public SignupClickableSpan(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(View widget) {
        // With outside touches ignored, the dialog closes only through its buttons, the back key
        // or a sign-up result.
        final Dialog dialogReg = new Dialog(activity);
        dialogReg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReg.setCanceledOnTouchOutside(false);
        dialogReg.setContentView(R.layout.custom_register_dialog);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialogReg.getWindow();
        // Copying the current attributes first keeps the window's other settings; only width and
        // height change, making the dialog span the screen width.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        password = (EditTextView) dialogReg.findViewById(R.id.et_password_signup);
        email = (EditTextView) dialogReg.findViewById(R.id.et_email_signup);

        Form signupForm = new Form(activity);
        View coordinatorLayout = dialogReg.findViewById(R.id.myCoordinatorLayout);

        // Validation failures are drawn by CustomValidationFailedRenderer against the dialog's
        // coordinator layout.
        signupForm.setValidationFailedRenderer(new CustomValidationFailedRenderer(activity,coordinatorLayout));
        signupForm.addField(Field.using(email).validate(IsEmail.build(activity)));
        // The password must have at least 6 characters; the email must pass IsEmail.
        signupForm.addField(Field.using(password).validate(HasMinimumLength.build(activity, 6)));

        FontButton registration = (FontButton) dialogReg.findViewById(R.id.registration);
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signupForm.isValid()) {
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Signup", "Register");
                    // A new progress dialog is made for each attempt and stored in the field that
                    // both callbacks dismiss.
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();
                    // Only the email and password arguments carry user input; all the others are
                    // passed empty.
                    User.newSignUp("",
                            "",
                            "",
                            "",
                            "",
                            "",
                            email.getText().toString(),
                            password.getText().toString(),
                            "",
                            "", new User.OnConnectionResponseListener<String>() {
                        @Override
                        public void onConnectionResponseSuccess(String result) {
                            // Only "Register" and "Already" are handled; any other success string
                            // leaves the progress dialog and the registration dialog showing.
                            if (result.equals("Register")) {
                                mProgressDialog.dismiss();
                                dialogReg.dismiss();
                                MixPanelUtil.trackSignup("eventa");
                                activity.startActivity(new Intent(activity, RegisterActivity.class));
                                // Takes the user name from the static User.USER as it stands when
                                // the reply arrives.
                                editor.putString("username", User.USER.getUserName());
                                editor.apply();
                                activity.finish();
                            } else if (result.equals("Already")) {
                                mProgressDialog.dismiss();
                                Toast toast = Toast.makeText(activity, "Email già registrata! Esegui l'accesso", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                                dialogReg.dismiss();
                            }
                        }

                        @Override
                        public void onConnectionResponseError(VolleyError error) {
                            Toast.makeText(activity, "Ops, si è verificato un problema durante la registrazione", Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        });

        FontButton cancel_registration = (FontButton) dialogReg.findViewById(R.id.cancel_registration);
        cancel_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Signup", "Cancel");
                // Hides the soft keyboard using the button's window token before dismissing, so it
                // does not stay up over the activity.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                dialogReg.dismiss();
            }
        });
        // The consent text is set after show(); its view already exists because setContentView ran
        // above.
        dialogReg.show();

        String firstPartText = activity.getString(R.string.clicking_on_signup);
        String middlePartText = activity.getString(R.string.general_condition);
        String middlePartText2 = activity.getString(R.string.and);
        String secondPartText = activity.getString(R.string.privacy_policy);


        // The text is first part, newline, middle part, space, second middle part, space, last
        // part; the offsets below count these three one-character separators.
        SpannableString ss = new SpannableString(firstPartText + "\n" + middlePartText + " " + middlePartText2 + " " + secondPartText);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "privacy");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-site.example/privacy"));
                activity.startActivity(intent);
            }
        };

        // Privacy span covers the last part, starting after the first three parts plus three
        // separators. With part lengths 10, 5, 1 and 7 the string is 26 characters, and this span
        // runs from 19 to 26, end exclusive.
        ss.setSpan(clickableSpan1, (firstPartText + middlePartText + middlePartText2).length() + 3, (firstPartText + middlePartText + middlePartText2 + secondPartText).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "terms");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-site.example/terms"));
                activity.startActivity(intent);
            }
        };

        // Terms span skips the first part and the newline: with the same lengths it runs from 11
        // to 16, leaving the space at 16 unlinked.
        ss.setSpan(clickableSpan, firstPartText.length() + 1, (firstPartText + middlePartText).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        FontTextView textAcceptCondition = (FontTextView) dialogReg.findViewById(R.id.text_accept_condition);
        textAcceptCondition.setText(ss);
        // LinkMovementMethod lets the inner spans receive taps, and the transparent highlight
        // hides the tap highlight.
        textAcceptCondition.setMovementMethod(LinkMovementMethod.getInstance());
        textAcceptCondition.setHighlightColor(Color.TRANSPARENT);

        int eventa_orange_color = activity.getResources().getColor(R.color.eventa_orange);

        // This color is the linkColor that ClickableSpan draws with, so it applies to both inner
        // spans.
        textAcceptCondition.setLinkTextColor(eventa_orange_color);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link color from the TextPaint, then the span's text is drawn
        // underlined.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
