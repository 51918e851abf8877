package ru.dravotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravotro.share.SignInTest.click;
import static ru.dravotro.share.SignInTest.next;
import static ru.dravotro.share.SignInTest.type;
import static ru.dravotro.share.SignInTest.user;
import static ru.dravotro.share.StandInServer.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dravotro.share.api.UserInfo;

/**
 * Sign-up from LoginActivity against the stand-in server: the sign-up form, then the invite screen
 * that registers; then its refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * A fresh server per test lets both tests reuse the same seeded invite code and phone numbers.
     */
    @Rule public StandInServer server = new StandInServer();

    /** LoginActivity's "sign up", then the form filled in with that phone. */
    private static RegistryActivity form(LoginActivity login, String phone) {
        // The same password, names, code word and email are typed every time; only the phone
        // varies, so it alone decides whether registration is refused.
        click(login, R.id.login_sign_up);
        RegistryActivity form = next(login, RegistryActivity.class);
        type(form, R.id.reg_phone, phone);
        type(form, R.id.reg_password, "pass77");
        type(form, R.id.reg_last_name, "Смирнова");
        type(form, R.id.reg_first_name, "Анна");
        type(form, R.id.reg_middle_name, "Олеговна");
        type(form, R.id.reg_code_word, "word77");
        type(form, R.id.reg_email, "anna@example.com");
        return form;
    }

    /** Picks a photo for the form's first document (the portrait) through its DocsComponent. */
    private static void takePortrait(RegistryActivity form) throws IOException {
        // Granted before the tap, so any permission check made when the pictures button is pressed
        // passes at once instead of being denied.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes an 8×8 JPEG into the public Pictures directory so the picker has at least one
        // image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((ViewGroup) form.findViewById(R.id.reg_docs)).getChildAt(0).findViewById(R.id.tPictures).performClick();
        // Runs the posted work, so the picker fragment is added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("TedBottomPicker");
        ((ListView) picker.getView()).performItemClick(null, 0, 0);
    }

    private static String dialogMessage() {
        // The dialog only appears after a real HTTP round trip, so this polls the looper;
        // idleUntil fails after 15 seconds.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void pressDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands `from`'s result to `to`, which started it, as the system does when `from` ends. */
    private static void returnResult(Activity from, Activity to) {
        // Builds the result from the shadow of `from`, using its result code and data, and
        // delivers it to `to`.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test public void signUpWithInviteEndsSignedIn() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistryActivity form = form(login, "79990000077");
        takePortrait(form);
        click(form, R.id.reg_next);
        InviteActivity invite = next(form, InviteActivity.class);
        type(invite, R.id.tText, "INVITE1");
        click(invite, R.id.btnOk);
        assertEquals("Код принят: 30 дней без абонентской платы", dialogMessage());
        pressDialogOk();
        idleUntil(invite::isFinishing);
        returnResult(invite, form);
        // The invite's OK result makes the form finish in turn, and the form's result makes the
        // login finish.
        assertTrue(form.isFinishing());
        returnResult(form, login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo.Data me = user().getData();
        assertEquals("Анна", me.getFirstName());
        // Only the portrait was picked, so filePortrait is 1 and filePassport stays 0.
        assertEquals(1, me.filePortrait);
        assertEquals(0, me.filePassport);
        // Checking the same code again is refused, which shows that registering used the invite
        // up.
        assertFalse(((App) login.getApplication()).getRetrofit("").inviteCheck("INVITE1").execute().body().isSuccessful());
    }

    @Test public void unknownInviteAndTakenPhoneAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No portrait is taken here, yet "next" still opens the invite screen.
        RegistryActivity form = form(login, "79990000001");
        click(form, R.id.reg_next);
        InviteActivity invite = next(form, InviteActivity.class);
        type(invite, R.id.tText, "NOPE");
        click(invite, R.id.btnOk);
        assertEquals("Код приглашения не найден или уже использован", dialogMessage());
        pressDialogOk();
        // After the refusal is dismissed, the invite screen stays open so another code can be
        // entered.
        assertFalse(invite.isFinishing());
        click(invite, R.id.btnCancel);
        idleUntil(invite::isFinishing);
        // The taken phone is reported only once the invite screen has been cancelled, as a toast
        // rather than a dialog.
        assertEquals("Этот номер телефона уже зарегистрирован", ShadowToast.getTextOfLatestToast());
        returnResult(invite, form);
        // Unlike the success path, the form stays open after the result is returned.
        assertFalse(form.isFinishing());
    }
}
