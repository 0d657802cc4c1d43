/*
 * Turns a span of text into a link that opens a full-width login dialog. The dialog checks its
 * fields with zvalidations forms and then either logs in or asks for a password-recovery email
 * through User, showing a spinner while the request runs. A login or a recovery request starts
 * only from a button click inside the dialog. A verified login saves the username through the
 * given editor, sends the user to Mixpanel through MixPanelUtil and closes the host activity.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.model.User;
import com.dalvotor.event.view.EditTextView;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;

import ua.org.zasadnyy.zvalidations.Field;
import ua.org.zasadnyy.zvalidations.Form;
import ua.org.zasadnyy.zvalidations.validations.IsEmail;
import ua.org.zasadnyy.zvalidations.validations.NotEmpty;

public class LoginClickableSpan extends ClickableSpan {

    /**
     * Host for the dialog, the toasts and the spinner. A verified login calls finish() on it.
     */
    Activity activity;
    /**
     * The password and email views are looked up again on every span click. The forms and
     * callbacks therefore read the views of the most recent dialog.
     */
    private EditTextView password;
    private EditTextView email;
    /**
     * This editor only receives the "username" key. It is applied after a verified login.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Shared by the login and recovery paths: each request replaces it before showing, and its
     * callback dismisses whichever spinner the field holds at that time.
     */
    private ProgressDialog mProgressDialog;

    public LoginClickableSpan(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    /**
     * Builds a new dialog on every click, with new forms and listeners, so nothing carries over
     * from an earlier dialog.
     */
    @Override
    public void onClick(View widget) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_login_dialog);
        // Copies the current window attributes so that only the size changes: full screen width,
        // with the height wrapping the layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        password = (EditTextView) dialog.findViewById(R.id.et_password_login);
        email = (EditTextView) dialog.findViewById(R.id.et_email_login);
        // The login form needs a non-empty email in valid email format and a non-empty password.
        // Failures are drawn inside the dialog's coordinator layout.
        final Form mFormLogin = new Form(activity);
        final View coordinatorLayout = dialog.findViewById(R.id.myCoordinatorLayout);
        mFormLogin.setValidationFailedRenderer(new CustomValidationFailedRenderer(activity, coordinatorLayout));
        mFormLogin.addField(Field.using(this.email).validate(NotEmpty.build(activity)).validate(IsEmail.build(activity)));
        mFormLogin.addField(Field.using(this.password).validate(NotEmpty.build(activity)));
        FontButton login = (FontButton) dialog.findViewById(R.id.login_dialog);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid runs every validation, and when any fails no GA event is sent and no
                // request is made.
                if (mFormLogin.isValid()) {

                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Login", "Login");
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();

                    // The field text is read at click time, so edits made after an earlier failed
                    // attempt are used.
                    User.loginWithEmail(email.getText().toString(), password.getText().toString(), new User.OnConnectionResponseListener<User.user>() {
                        @Override
                        public void onConnectionResponseSuccess(User.user user) {
                            // Only a verified user closes both dialogs and the activity. An
                            // unverified one just sees User.MESSAGE, and the login dialog stays
                            // open for another try.
                            if (user.getVerified()) {
                                mProgressDialog.dismiss();
                                dialog.dismiss();
                                Toast.makeText(activity, User.MESSAGE, Toast.LENGTH_SHORT).show();
                                // The username and the Mixpanel profile come from User.USER, not
                                // from the callback's user argument.
                                editor.putString("username", User.USER.getUserName());
                                MixPanelUtil.setIdentify();
                                MixPanelUtil.setUserProp(User.USER);
                                // apply() writes to disk asynchronously, so the activity can
                                // finish straight after.
                                editor.apply();
                                activity.finish();
                            } else {
                                mProgressDialog.dismiss();
                                Toast.makeText(activity, User.MESSAGE, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onConnectionResponseError(VolleyError error) {
                            Toast.makeText(activity, "Ops, si è verificato un problema durante l'accesso", Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        });


        FontButton cancel = (FontButton) dialog.findViewById(R.id.cancel_login);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Login", "Cancel");
                // Hides the keyboard using the clicked button's window token before dismissing, so
                // it doesn't stay on screen over the activity.
                if(view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });


        // Recovery validates only the email view, the same view the login form uses, so the
        // password may be empty here.
        final Form mFormRecoveryPass = new Form(activity);
        mFormRecoveryPass.setValidationFailedRenderer(new CustomValidationFailedRenderer(activity, coordinatorLayout));
        mFormRecoveryPass.addField(Field.using(this.email).validate(NotEmpty.build(activity)).validate(IsEmail.build(activity)));
        FontTextView forgotPassword = (FontTextView) dialog.findViewById(R.id.ftv_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mFormRecoveryPass.isValid()) {
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Login", "Forgot");
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();

                    User.recovery_password(email.getText().toString(), new User.OnConnectionResponseListener<String>() {
                        @Override
                        public void onConnectionResponseSuccess(String s) {
                            // Only the exact reply "Success" counts as a sent mail. Any other
                            // string shows the not-registered toast, and in both cases the login
                            // dialog stays open.
                            if(s.equals("Success")) {
                                Toast.makeText(activity, "abbiamo inviato un mail nella mail da te indicato", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(activity, "Non ci risulta un utente registrato con questa mail" , Toast.LENGTH_SHORT).show();
                            }
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onConnectionResponseError(VolleyError error) {
                            Toast.makeText(activity, "c'è stato un errore ", Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    });
                }

            }
        });

        // Shown only after every listener is attached.
        dialog.show();
    }

    /**
     * Keeps the default link colour from ClickableSpan and forces an underline on.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
