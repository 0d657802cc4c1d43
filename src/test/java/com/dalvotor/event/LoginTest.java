/*
 * Robolectric tests that open the login screen's two dialogs through the clickable spans in its
 * text, then check field validation, the server's answers and what each outcome leaves behind.
 * Each test gets a fresh LoginActivity from openLogin, opens a dialog with open, types into its
 * two fields with fill, clicks through Ui, and uses await for the asynchronous reply. The static
 * User.USER, the "username" entry in the "settings" preferences and the activity's finishing state
 * show how far each flow got. RegisterTest.signUp is reused to create an account during a test.
 */
package com.dalvotor.event;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotor.event.activity.LoginActivity;
import com.dalvotor.event.activity.RegisterActivity;
import com.dalvotor.event.model.User;
import com.dalvotor.event.util.LoginClickableSpan;
import com.dalvotor.event.util.Navigator;
import com.dalvotor.event.util.SignupClickableSpan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Rebuilt before every test, so no test sees another's screen.
     */
    private LoginActivity activity;

    @Before
    public void openLogin() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any span is looked up.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Clicks the first span of the given class found anywhere in the login text, so that text must
     * hold at least one such span or the [0] index throws, and returns the dialog Ui reports as
     * the latest one.
     */
    private Dialog open(Class<? extends ClickableSpan> part) {
        TextView text = (TextView) activity.findViewById(R.id.login_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), part)[0].onClick(text);
        return Ui.dialog();
    }

    /**
     * Both ids must name EditTexts inside this dialog, since findViewById returns null for an
     * unknown id and the cast call would then fail.
     */
    private static void fill(Dialog dialog, int emailId, String email, int passwordId, String password) {
        ((EditText) dialog.findViewById(emailId)).setText(email);
        ((EditText) dialog.findViewById(passwordId)).setText(password);
    }

    private String username() {
        // The null default lets tests tell "nothing stored" apart from a stored name.
        return activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("username", null);
    }

    @Test
    public void loginValidatesFieldsThenVerifiedLoginStoresUsernameAndCloses() {
        Dialog dialog = open(LoginClickableSpan.class);
        fill(dialog, R.id.et_email_login, "mario.rossi", R.id.et_password_login, "segreta1");
        // The email has no '@', so the click must stop at email validation with the password still
        // valid.
        Ui.click(dialog, R.id.login_dialog);
        assertTrue(Ui.shows(dialog.getWindow().getDecorView(), "Indirizzo email non valido"));
        // A blank password must count as empty; because neither attempt got past validation, no
        // reply has set User.USER.
        fill(dialog, R.id.et_email_login, "mario.rossi@example.com", R.id.et_password_login, " ");
        Ui.click(dialog, R.id.login_dialog);
        assertTrue(Ui.shows(dialog.getWindow().getDecorView(), "Il campo non può essere vuoto"));
        assertNull(User.USER);

        fill(dialog, R.id.et_email_login, "mario.rossi@example.com", R.id.et_password_login, "segreta1");
        Ui.click(dialog, R.id.login_dialog);
        // Login runs asynchronously; a verified account's login ends with the activity finishing,
        // which is what the wait polls for.
        await(() -> activity.isFinishing());
        assertEquals("mario.rossi", username());
        assertEquals("Benvenuto Mario", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unverifiedLoginShowsServerMessageAndStays() {
        Dialog dialog = open(LoginClickableSpan.class);
        fill(dialog, R.id.et_email_login, "luca.verdi@example.com", R.id.et_password_login, "segreta3");
        Ui.click(dialog, R.id.login_dialog);
        // An unverified account still sets User.USER when its reply arrives, so that is the wait
        // condition instead of finishing.
        await(() -> User.USER != null);
        assertEquals("Conferma la tua email per accedere", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(username());
        // With an unverified user loaded, Navigator is expected to start LoginActivity rather than
        // the profile.
        Navigator.openProfileOrLogin(activity);
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRecoveryTellsKnownEmailFromUnknown() {
        Dialog dialog = open(LoginClickableSpan.class);
        fill(dialog, R.id.et_email_login, "", R.id.et_password_login, "");
        // With an empty email the recovery link fails validation before any request, so no toast
        // is shown at all.
        Ui.click(dialog, R.id.ftv_forgot_password);
        assertTrue(Ui.shows(dialog.getWindow().getDecorView(), "Il campo non può essere vuoto"));
        assertEquals(0, ShadowToast.shownToastCount());

        fill(dialog, R.id.et_email_login, "giulia.bianchi@example.com", R.id.et_password_login, "");
        Ui.click(dialog, R.id.ftv_forgot_password);
        // Each recovery reply shows exactly one toast, so the running toast count tells which
        // answer is the latest.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("abbiamo inviato un mail nella mail da te indicato", ShadowToast.getTextOfLatestToast());

        fill(dialog, R.id.et_email_login, "nessuno@example.com", R.id.et_password_login, "");
        Ui.click(dialog, R.id.ftv_forgot_password);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Non ci risulta un utente registrato con questa mail", ShadowToast.getTextOfLatestToast());

        // An address containing '+' must also be found as registered; signUp blocks until the new
        // account's reply arrives.
        RegisterTest.signUp("giulia+eventi@example.com");
        fill(dialog, R.id.et_email_login, "giulia+eventi@example.com", R.id.et_password_login, "");
        Ui.click(dialog, R.id.ftv_forgot_password);
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("abbiamo inviato un mail nella mail da te indicato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpValidatesThenRegistersNewEmailAndOpensRegistration() {
        Dialog dialog = open(SignupClickableSpan.class);
        fill(dialog, R.id.et_email_signup, "anna.neri@example.com", R.id.et_password_signup, "corta");
        Ui.click(dialog, R.id.registration);
        // "corta" has five characters, one below the minimum, so sign-up is refused before any
        // request and User.USER stays null.
        assertTrue(Ui.shows(dialog.getWindow().getDecorView(), "Inserisci almeno 6 caratteri"));
        assertNull(User.USER);

        fill(dialog, R.id.et_email_signup, "anna.neri@example.com", R.id.et_password_signup, "segreta9");
        Ui.click(dialog, R.id.registration);
        // A new email ends with the login screen finishing and RegisterActivity started; the
        // account is stored by the part before '@' and starts unverified.
        await(() -> activity.isFinishing());
        assertTrue(started(activity, RegisterActivity.class));
        assertEquals("anna.neri", username());
        assertFalse(User.USER.getVerified());
    }

    @Test
    public void signUpWithKnownEmailSaysAlreadyRegistered() {
        Dialog dialog = open(SignupClickableSpan.class);
        fill(dialog, R.id.et_email_signup, "giulia.bianchi@example.com", R.id.et_password_signup, "segreta2");
        Ui.click(dialog, R.id.registration);
        // For an email already registered the dialog is dismissed and a toast is shown, with no
        // screen change and nothing stored.
        await(() -> !dialog.isShowing());
        assertEquals("Email già registrata! Esegui l'accesso", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(started(activity, RegisterActivity.class));
        assertNull(username());
    }
}
