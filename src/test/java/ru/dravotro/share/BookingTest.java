/*
 * Sets up a booking by signing in, building MainActivity and booking the first marker's car, then
 * drives the check, signature, ride and complaint screens by building each started activity and
 * passing its result back by hand. pictures() writes image files that the picker lists, and
 * picker() finds that list once the main looper has run. Server calls are confirmed through the
 * server's output lines: lines() collects those with a given prefix, and events() decodes
 * telemetry lines, whose body is itself a JSON string.
 */
package ru.dravotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravotro.share.MainScreenTest.app;
import static ru.dravotro.share.MainScreenTest.map;
import static ru.dravotro.share.MainScreenTest.signIn;
import static ru.dravotro.share.SignInTest.click;
import static ru.dravotro.share.SignInTest.type;
import static ru.dravotro.share.StandInServer.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gun0912.tedbottompicker.TedBottomPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.dravotro.share.api.CarInfo;
import ru.dravotro.share.api.History;
import ru.dravotro.share.utils.SharedHelper;
import ru.dravotro.share.utils.Telemetry;

/**
 * The booking panel of MainActivity against the stand-in server: inspection, act,
 * ride and bill; car commands; complaint; telemetry. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Rule public StandInServer server = new StandInServer();

    /**
     * Gson parsing; input that is not a JSON object makes getAsJsonObject throw.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The app info as MainActivity stores it at start. */
    private static void storeAppInfo() throws IOException {
        // The request goes through getRetrofit("") and runs synchronously; the reply body is saved
        // under CONFIG_OBJECT. Tests that build an activity without MainActivity first call this.
        SharedHelper.INSTANCE.save(SharedHelper.CONFIG_OBJECT, app().getRetrofit("").appInfo().execute().body());
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the view's own flag, not its parents', so a visible child of a hidden panel
     * still counts as shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Signed in, the first free car (Kia Rio) booked on its per-minute tariff from its marker. */
    private static ActivityController<MainActivity> booked() throws IOException {
        // The session is stored before MainActivity is built, so the activity starts signed in.
        signIn("79990000001", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Index 0 below is only safe after at least one marker exists, so the wait comes first.
        idleUntil(() -> !map(main).getMarkers().isEmpty());
        main.bookCar((CarInfo) map(main).getMarkers().get(0).getTag(), 1);
        // The booking panel appearing is the sign that the booking request has been answered.
        idleUntil(() -> shown(main, R.id.booking_panel));
        return controller;
    }

    /** Image files in the Pictures folder, where the picker looks. */
    private static void pictures(String... names) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs is needed because the public Pictures folder may not yet exist in the test
        // environment.
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Every file is a 40x30 PNG whatever its extension, so "b.jpg" also holds PNG
                // bytes.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The picker shown by the activity: its list of files. */
    private static ListView picker(FragmentActivity activity) {
        // Running the main looper first carries out the picker's pending fragment transaction, so
        // its fragment and view exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((TedBottomPicker) activity.getSupportFragmentManager().findFragmentByTag("TedBottomPicker")).getView();
        // The picker's root view is either the list itself or a group whose first child is the
        // list.
        return view instanceof ListView ? (ListView) view : (ListView) ((ViewGroup) view).getChildAt(0);
    }

    private List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        // Matching lines are kept in the server's order with the prefix removed: "claim: {...}"
        // becomes "{...}".
        for (String line : server.output) if (line.startsWith(prefix)) found.add(line.substring(prefix.length()));
        return found;
    }

    /** The events of the i-th telemetry body the server stored. */
    private JsonArray events(int i) {
        // The telemetry line is parsed once to reach "body", and that string is parsed again to
        // reach its "events" array.
        return json(json(lines("telemetry: ").get(i)).get("body").getAsString()).getAsJsonArray("events");
    }

    /** A check with one photo added on the first row through the picker. */
    private static CheckActivity checkWithPhoto(Intent intent) throws IOException {
        pictures("scratch.png");
        // CAMERA is granted before the activity is built, so the add-image button opens the picker
        // instead of asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        ListView rows = check.findViewById(R.id.check_list);
        rows.getChildAt(0).findViewById(R.id.bt_add_image).performClick();
        ListView files = picker(check);
        // Picks the file at position 0, the only one written by pictures("scratch.png").
        files.performItemClick(files.getChildAt(0), 0, 0);
        return check;
    }

    /**
     * Runs one booking end to end: the check with one photo, signing the act, the claim on the
     * server, start, end, the bill dialog, the history entry and three telemetry uploads.
     */
    @Test public void bookingInspectionActRideAndBill() throws IOException {
        ActivityController<MainActivity> controller = booked();
        MainActivity main = controller.get();
        // Only the prefix is compared because the remaining time changes as the test runs.
        assertTrue(text(main, R.id.tBooking).startsWith("Kia Rio, тариф Поминутный\nСтатус: Забронирован\nОсталось: "));
        assertFalse(shown(main, R.id.btnStart));
        click(main, R.id.btnCheck);
        Intent toCheck = shadowOf(main).getNextStartedActivity();
        CheckActivity check = checkWithPhoto(toCheck);
        ListView rows = check.findViewById(R.id.check_list);
        assertEquals(4, rows.getCount());
        assertEquals("Кузов", text(check, R.id.tv_check_title));
        // The pattern accepts any value from 14:50 to 14:59.
        assertTrue(text(check, R.id.timer).matches("14:5\\d"));

        shadowOf(check).clickMenuItem(R.id.action_send_check);
        // Sending the check starts SignActActivity; the test builds it from that intent and later
        // passes its result code back to the check by hand.
        Intent toSign = shadowOf(check).getNextStartedActivity();
        SignActActivity sign = Robolectric.buildActivity(SignActActivity.class, toSign).setup().get();
        assertTrue(text(sign, R.id.tv_act_text).startsWith("Акт приёма-передачи автомобиля."));
        click(sign, R.id.bt_agree);
        idleUntil(sign::isFinishing);
        shadowOf(check).receiveResult(toSign, shadowOf(sign).getResultCode(), null);
        assertTrue(check.isFinishing());
        // The one photo added by checkWithPhoto has to appear in the claim the server logs.
        idleUntil(() -> !lines("claim: ").isEmpty());
        assertTrue(lines("claim: ").get(0).contains("\"photos\": 1"));
        // The check's result goes to MainActivity, and the pause and resume that follow make it
        // resume again, after which the start button is expected to replace the check button.
        shadowOf(main).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        controller.pause().resume();
        idleUntil(() -> shown(main, R.id.btnStart));
        assertFalse(shown(main, R.id.btnCheck));

        click(main, R.id.btnStart);
        idleUntil(() -> shown(main, R.id.btnEnd));
        assertTrue(text(main, R.id.tBooking).contains("Статус: В поездке"));
        click(main, R.id.btnEnd);
        // The ride has ended once the bill dialog is up, the panel is hidden and the car is back
        // among the five markers.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !shown(main, R.id.booking_panel)
                && map(main).getMarkers().size() == 5);
        assertEquals("Поездка завершена. К оплате: 8.0 ₽",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        List<History.Booking> rides = app().getRetrofit("").userHistory().execute().body().getBookings();
        assertEquals("Завершена", rides.get(rides.size() - 1).getStatus());
        // Three telemetry bodies, one event each, with statuses 1, 2 and 3 in order: i = 0 expects
        // 1, i = 2 expects 3.
        idleUntil(() -> lines("telemetry: ").size() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(1, events(i).size());
            assertEquals(i + 1, events(i).get(0).getAsJsonObject().get("status").getAsInt());
        }
    }

    @Test public void carCommandsAreAnswered() throws IOException {
        MainActivity main = booked().get();
        int[] buttons = {R.id.btnOpen, R.id.btnClose, R.id.btnBeep, R.id.btnLight};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh local is needed for the lambda; the third button, for example, waits until
            // three toasts have been shown.
            int count = i + 1;
            click(main, buttons[i]);
            idleUntil(() -> ShadowToast.shownToastCount() == count);
            assertEquals("Команда отправлена", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Checks two pictures in the picker, confirms with the view after the list, types a
     * description and sends; the server's claim must carry the text and two photos.
     */
    @Test public void complaintWithTextAndPhotos() throws IOException {
        pictures("a.png", "b.jpg");
        signIn("79990000001", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_cavil);
        CavilActivity cavil = Robolectric.buildActivity(CavilActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(cavil, R.id.add_photo);
        ListView files = picker(cavil);
        // Rows 0 and 1 are checked, and then the view following the list in its parent is clicked
        // to confirm the choice.
        files.setItemChecked(0, true);
        files.setItemChecked(1, true);
        ((ViewGroup) files.getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) cavil.findViewById(R.id.photo_list)).getCount());
        type(cavil, R.id.problem_description, "Царапина на двери");
        click(cavil, R.id.send_cont_button);
        idleUntil(cavil::isFinishing);
        assertTrue(lines("claim: ").get(0).contains("\"text\": \"Царапина на двери\", \"photos\": 2"));
    }

    @Test public void checkWithoutBookingIdFinishesCancelled() throws IOException {
        // The app info is stored as MainActivity would store it, so the missing idreserv extra is
        // what the activity meets; it must finish with RESULT_CANCELED.
        storeAppInfo();
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
    }

    @Test public void emptyComplaintIsRefused() {
        // No sign-in and no description: sending must show the type_problem_description text and
        // leave the activity open.
        CavilActivity cavil = Robolectric.buildActivity(CavilActivity.class).setup().get();
        click(cavil, R.id.send_cont_button);
        assertEquals(cavil.getString(R.string.type_problem_description), ShadowToast.getTextOfLatestToast());
        assertFalse(cavil.isFinishing());
    }

    @Test public void refusedSignatureShowsTheServersError() throws IOException {
        signIn("79990000001", "secret1");
        // Booking 999 is unknown to the server, so its error text must be shown as a toast and the
        // screen must stay open.
        SignActActivity sign = Robolectric.buildActivity(SignActActivity.class, new Intent().putExtra("idreserv", 999)).setup().get();
        click(sign, R.id.bt_agree);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Бронирование не найдено", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
    }

    @Test public void failedPhotoUploadShowsTheServersError() throws IOException {
        // No session is stored here, only app info, so the photo upload for booking 101 is
        // refused. The signature screen's result is passed back as cancelled, and the check must
        // end cancelled and show the server's message.
        storeAppInfo();
        CheckActivity check = checkWithPhoto(new Intent().putExtra("idreserv", 101));
        shadowOf(check).clickMenuItem(R.id.action_send_check);
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Сессия не найдена, войдите снова", ShadowToast.getTextOfLatestToast());
    }

    @Test public void telemetryDeviceValuesStayAndCarryTheAppVersion() {
        // SERIAL and ANDROID_ID are both null, yet two calls must give the same uniqueId and carry
        // the build's version name.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        JsonObject first = json(Telemetry.collectData(app()));
        JsonObject second = json(Telemetry.collectData(app()));
        assertEquals(first.get("uniqueId"), second.get("uniqueId"));
        assertEquals(BuildConfig.VERSION_NAME, second.get("appVersion").getAsString());
    }
}
