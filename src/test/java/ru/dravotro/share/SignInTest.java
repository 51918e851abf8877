/*
 * Drives LoginActivity, TelephoneCodeActivity and ChangePassActivity under Robolectric against the
 * StandInServer rule: password sign-in, the SMS confirmation step, the two-step password reset and
 * their field checks. Small helpers type into, click and read errors from views by id, and next()
 * takes the start an activity requested and builds it as the system would; other test classes
 * import next, signInBySms and user. Success is judged at the server through user(), which asks
 * for user info with the stored session, so a screen that only looks right does not pass. Waits
 * use idleUntil on finishing, errors or view state.
 */
package ru.dravotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravotro.share.StandInServer.idleUntil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dravotro.share.api.AppInfoAns;
import ru.dravotro.share.api.UserInfo;
import ru.dravotro.share.utils.SharedHelper;

/**
 * LoginActivity against the stand-in server: sign-in, the SMS code, the password
 * reset; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A new server per test; lastSmsCode() reads the code it last sent and answersHttpErrors()
     * fails later calls.
     */
    @Rule public StandInServer server = new StandInServer();

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once; any request it starts still needs idleUntil
        // before its results can be read.
        activity.findViewById(id).performClick();
    }

    static CharSequence error(Activity activity, int id) {
        // Null while the field has no error, which lets tests wait on an error appearing.
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Starts the activity that `from` asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each requested start can be
        // taken only once; with none queued, getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * clientinf through the app's API client as the main screen would call it next: it succeeds only
     * with the stored session, confirmed, and a client rebuilt for it (resetApi).
     */
    static UserInfo user() throws IOException {
        // The session is read at call time, so after a resend or sign-out the current value is
        // used.
        return ((App) RuntimeEnvironment.getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession()).userInfo().execute().body();
    }

    private static LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        // Clicks without waiting; each caller waits for the outcome it expects.
        click(login, R.id.login_sign_in);
        return login;
    }

    static TelephoneCodeActivity signInBySms() {
        AppInfoAns info = new AppInfoAns();
        // Saving config with smsauth set before the sign-in click makes the login route through
        // the SMS code step.
        info.smsauth = 1;
        SharedHelper.INSTANCE.save(SharedHelper.CONFIG_OBJECT, info);
        LoginActivity login = signIn("79990000001", "secret1");
        // Login finishes only after the server answers, so the code screen is taken from its
        // queued start after that.
        idleUntil(login::isFinishing);
        return next(login, TelephoneCodeActivity.class);
    }

    /** Reset from LoginActivity up to step 2 (the new password). */
    private static ChangePassActivity toNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forgot);
        ChangePassActivity reset = next(login, ChangePassActivity.class);
        type(reset, R.id.tText, "word1");
        type(reset, R.id.tPhoneText, "+7(999)000-00-01");
        click(reset, R.id.btnOk);
        // The new-password field exists only once step 2 is shown, which happens after the server
        // accepts the code word and phone.
        idleUntil(() -> reset.findViewById(R.id.tPass) != null);
        return reset;
    }

    @Test public void signIn() throws IOException {
        LoginActivity login = signIn("79990000001", "secret1");
        idleUntil(login::isFinishing);
        // Sign-in ends with RESULT_OK and no new activity, returning to its caller instead of
        // opening another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Иван", user().getData().getFirstName());
    }

    @Test public void smsCodeConfirmsTheSession() throws IOException {
        TelephoneCodeActivity code = signInBySms();
        // Before the code is entered the session is not yet confirmed, so user info fails.
        assertFalse(user().isSuccessful());
        type(code, R.id.et_sms_code_field, server.lastSmsCode());
        click(code, R.id.bt_sms_code_auth);
        idleUntil(code::isFinishing);
        assertTrue(user().isSuccessful());
    }

    @Test public void sendAgainAfterTheCountdownSendsACodeThatConfirms() throws IOException {
        TelephoneCodeActivity code = signInBySms();
        String session = SharedHelper.INSTANCE.getSession();
        assertEquals(View.GONE, code.findViewById(R.id.bt_send_again).getVisibility());
        // Advancing the main looper clock 41 seconds runs the countdown out so the send-again
        // button can be used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        click(code, R.id.bt_send_again);
        // Resending replaces the stored session; waiting for the change makes the newest code
        // match the current session.
        idleUntil(() -> !session.equals(SharedHelper.INSTANCE.getSession()));
        type(code, R.id.et_sms_code_field, server.lastSmsCode());
        click(code, R.id.bt_sms_code_auth);
        idleUntil(code::isFinishing);
        assertTrue(user().isSuccessful());
    }

    @Test public void resetPassword() throws IOException {
        ChangePassActivity reset = toNewPassword();
        type(reset, R.id.tPass, "newpass1");
        type(reset, R.id.tPassRepeat, "newpass1");
        click(reset, R.id.btnOk);
        // Both buttons hide on success; back then starts MainActivity, and the server accepts the
        // new password.
        idleUntil(() -> reset.btnOk.getVisibility() == View.GONE);
        assertEquals(View.GONE, reset.btnCancel.getVisibility());
        reset.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((App) reset.getApplication()).getRetrofit("").userLogin("79990000001", "newpass1").execute().body().isSuccessful());
    }

    @Test public void resetTheServerCannotAnswerSaysSo() throws Exception {
        ChangePassActivity reset = toNewPassword();
        server.answersHttpErrors();
        type(reset, R.id.tPass, "newpass1");
        type(reset, R.id.tPassRepeat, "newpass1");
        click(reset, R.id.btnOk);
        idleUntil(() -> reset.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the OK button stays visible, so the user can retry.
        assertEquals(View.VISIBLE, reset.btnOk.getVisibility());
    }

    @Test public void emptyFieldsAreRequired() {
        LoginActivity login = signIn("", "");
        // Both empty fields are flagged at once; checking does not stop at the first one.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_phone));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_password));
    }

    @Test public void refusedSignInShowsTheServersError() {
        LoginActivity login = signIn("79990000001", "wrong");
        idleUntil(() -> error(login, R.id.login_password) != null);
        assertEquals("Неверный номер телефона или пароль", error(login, R.id.login_password).toString());
        assertFalse(login.isFinishing());
        // A refused sign-in leaves the screen open and stores no session.
        assertEquals("", SharedHelper.INSTANCE.getSession());
    }

    @Test public void codeNeedsFourCharactersAndTheSentOne() {
        TelephoneCodeActivity code = signInBySms();
        type(code, R.id.et_sms_code_field, "123");
        click(code, R.id.bt_sms_code_auth);
        // Three characters fail locally, before any request.
        assertEquals(code.getString(R.string.error_invalid_password), error(code, R.id.et_sms_code_field));
        // Picks a four-character code that cannot equal the sent one: "4321" when the sent code is
        // "1234", otherwise "1234".
        type(code, R.id.et_sms_code_field, "1234".equals(server.lastSmsCode()) ? "4321" : "1234");
        click(code, R.id.bt_sms_code_auth);
        idleUntil(() -> error(code, R.id.tv_sms_login) != null);
        // The server's refusal is shown on the login label, not on the code field, and the screen
        // stays open.
        assertEquals("Неверный код из SMS", error(code, R.id.tv_sms_login).toString());
        assertFalse(code.isFinishing());
    }

    @Test public void wrongCodeWordShowsTheServersError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forgot);
        ChangePassActivity reset = next(login, ChangePassActivity.class);
        type(reset, R.id.tText, "word2");
        type(reset, R.id.tPhoneText, "79990000001");
        click(reset, R.id.btnOk);
        idleUntil(() -> error(reset, R.id.tText) != null);
        assertEquals("Неверное кодовое слово", error(reset, R.id.tText).toString());
    }

    @Test public void newPasswordMustMatchAndHaveFourCharacters() {
        ChangePassActivity reset = toNewPassword();
        type(reset, R.id.tPass, "abcd");
        type(reset, R.id.tPassRepeat, "abce");
        click(reset, R.id.btnOk);
        // Mismatch and minimum length are both reported on the repeat field; each case here
        // triggers only one of them.
        assertEquals("Пароли не совпадают", error(reset, R.id.tPassRepeat).toString());
        type(reset, R.id.tPass, "abc");
        type(reset, R.id.tPassRepeat, "abc");
        click(reset, R.id.btnOk);
        assertEquals("Минимальная длина пароля 4 символа", error(reset, R.id.tPassRepeat).toString());
    }

    @Test public void cancelGoesOneStepBackThenLeaves() {
        ChangePassActivity reset = toNewPassword();
        click(reset, R.id.btnCancel);
        // The first cancel removes step 2 and shows the phone field again; the second finishes the
        // activity.
        idleUntil(() -> reset.findViewById(R.id.tPass) == null);
        assertTrue(reset.findViewById(R.id.tPhoneText).isShown());
        click(reset, R.id.btnCancel);
        assertTrue(reset.isFinishing());
    }

    @Test public void supportCallDialsTheStoredPhone() {
        AppInfoAns info = new AppInfoAns();
        info.phone = "88001234567";
        SharedHelper.INSTANCE.save(SharedHelper.CONFIG_OBJECT, info);
        ChangePassActivity reset = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        click(reset, R.id.tTextTitle);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click reach the dial intent; it must be ACTION_DIAL with a tel:
        // URI of the stored phone.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(reset).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:88001234567", dial.getDataString());
    }
}
