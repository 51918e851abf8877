/*
 * Drives MainActivity's menu under Robolectric against the server from the StandInServer rule,
 * covering the account, history, track, contacts, tariffs and sign-out screens and the duration
 * wording they show. Helpers from MainScreenTest and SignInTest sign in, start the main screen and
 * turn a requested start into a built activity; open() chains a menu click, a wait for that
 * request and next(). Every network-dependent step waits with idleUntil on a view or state
 * condition, not a fixed delay, so each assertion runs only once the awaited change is visible.
 * Counts and texts asserted are those the rule's server serves.
 */
package ru.dravotro.share;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravotro.share.MainScreenTest.app;
import static ru.dravotro.share.MainScreenTest.main;
import static ru.dravotro.share.MainScreenTest.map;
import static ru.dravotro.share.MainScreenTest.shown;
import static ru.dravotro.share.MainScreenTest.signIn;
import static ru.dravotro.share.MainScreenTest.started;
import static ru.dravotro.share.SignInTest.next;
import static ru.dravotro.share.SignInTest.signInBySms;
import static ru.dravotro.share.SignInTest.user;
import static ru.dravotro.share.StandInServer.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.UserInfo;
import ru.dravotro.share.utils.SharedHelper;

/** The screens of MainActivity's menu against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own server;
     * answersHttpErrors() and after() change it only for the rest of that test.
     */
    @Rule public StandInServer server = new StandInServer();

    /**
     * The start request can come after the click has been handled, so it waits for a queued
     * intent; next() then takes that intent, asserts its target class and builds the activity,
     * failing if a different screen was asked for.
     */
    static <T extends Activity> T open(MainActivity main, int item, Class<T> type) {
        shadowOf(main).clickMenuItem(item);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, type);
    }

    static String text(View row, int id) {
        // Throws on an id that is absent or not a TextView, which makes a wrong layout id fail the
        // test at once.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static AccountActivity account() {
        // Fields of the account screen fill only after the user data arrives; a non-empty name is
        // the signal that every later field read sees loaded values.
        AccountActivity account = open(started(null), R.id.action_account, AccountActivity.class);
        idleUntil(() -> account.tUserName.length() > 0);
        return account;
    }

    @Test public void accountShowsTheUserAndChangesTheEmail() throws IOException {
        signIn("79990000001", "secret1");
        AccountActivity account = account();
        // The expected name keeps its trailing space exactly as the screen renders it, so any
        // trimming in the screen breaks this check.
        assertEquals("Иван Петров Сергеевич ", account.tUserName.getText().toString());
        assertEquals("+79990000001", account.tPhone.getText().toString());
        assertEquals("Активен", account.accStatus.getText().toString());
        assertEquals("1500.0 руб.", account.accBankName.getText().toString());
        assertEquals(View.INVISIBLE, account.docsMainLayout.getVisibility());
        shadowOf(account).clickMenuItem(R.id.action_edit);
        account.editEmailField.setText("ivan@mail.example");
        shadowOf(account).clickMenuItem(R.id.action_send);
        // Waiting on the shown email and then reading it back through user() proves the change
        // reached the server, not only the edit field.
        idleUntil(() -> account.emailField.getText().toString().equals("ivan@mail.example"));
        assertEquals("ivan@mail.example", user().getData().getEmail());
    }

    @Test public void missingDocumentsAreUploaded() throws IOException {
        signIn("79990000002", "secret2");
        AccountActivity account = account();
        // This user starts with three missing documents, one row each, which the loop below fills.
        assertEquals(3, account.docsLayout.getChildCount());
        // Permissions are granted up front so clicking a document opens the picker directly
        // instead of a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An 8×8 JPEG in public Pictures gives the picker at least one image, so position 0 below
        // always exists.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "doc.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Per row: click opens the picker fragment, idling shows it, clicking item 0 picks the
        // image, and idling again delivers the choice before the next row.
        for (int i = 0; i < 3; i++) {
            account.docsLayout.getChildAt(i).findViewById(R.id.tPictures).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment picker = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("TedBottomPicker");
            ((ListView) picker.getView()).performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        account.editEmailField.setText("maria@example.com");
        shadowOf(account).clickMenuItem(R.id.action_send);
        // Rows disappear only after the uploads succeed, so an empty layout marks the end of the
        // send.
        idleUntil(() -> account.docsLayout.getChildCount() == 0);
        assertEquals(View.INVISIBLE, account.docsMainLayout.getVisibility());
        UserInfo.Data me = user().getData();
        // One list holds the three file flags and the email, so a failure prints all four server
        // values together.
        assertEquals(Arrays.asList(1, 1, 1, "maria@example.com"), Arrays.asList(me.fileDlBack, me.filePassport, me.fileRegistration, me.getEmail()));
    }

    @Test public void emailChangeTheServerCannotAnswerSaysSo() throws Exception {
        signIn("79990000001", "secret1");
        AccountActivity account = account();
        shadowOf(account).clickMenuItem(R.id.action_edit);
        account.editEmailField.setText("ivan@mail.example");
        // Errors are switched on after editing, so only the submit itself fails.
        server.answersHttpErrors();
        // The keyboard's done action submits the same way the send menu item does.
        account.editEmailField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> account.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the email entry stays visible, so the user can retry.
        assertEquals(View.VISIBLE, account.addEmail.getVisibility());
    }

    @Test public void emailMustBeGivenAndWellFormed() throws IOException {
        signIn("79990000001", "secret1");
        AccountActivity account = account();
        account.editEmailField.setText("ivan@");
        account.editEmailField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "ivan@" fails the format check, then an empty value fails the required check; both fail
        // locally.
        assertEquals(account.getString(R.string.error_field_wrong_format), account.editEmailField.getError().toString());
        account.editEmailField.setText("");
        account.editEmailField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(account.getString(R.string.error_field_required), account.editEmailField.getError().toString());
        // The server still holds the old address, proving neither invalid value was sent.
        assertEquals("ivan@example.com", user().getData().getEmail());
    }

    @Test public void historyListsRidesUnderSeparatorsAndOpensTheTrack() throws Exception {
        MainActivity main = main(null);
        DravotroApiInterface api = app().getRetrofit("");
        // A ride is booked, signed, started and finished through the API directly, giving history
        // a fourth ride alongside the server's three.
        int id = api.bookCar(1, 1).execute().body().getData().getIdReserv();
        api.signAct(id).execute();
        api.startRide(id).execute();
        api.finishRide(id).execute();

        HistoryActivity history = open(main, R.id.action_history, HistoryActivity.class);
        ListView rides = history.findViewById(R.id.rides_list);
        // Passing null as convertView to getView inflates a fresh row each time, so the checks
        // never read a recycled view.
        idleUntil(() -> rides.getCount() == 4);
        List<String> separators = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View separator = rides.getAdapter().getView(i, null, rides).findViewById(R.id.separator);
            separators.add(separator.getVisibility() == View.VISIBLE ? text(separator, R.id.separator_text) : null);
        }
        // A separator is visible only on the first row of its group: rows 0–1 fall under
        // "Сегодня", rows 2–3 under "Ранее".
        assertEquals(Arrays.asList("Сегодня", null, "Ранее", null), separators);
        View ride = rides.getAdapter().getView(2, null, rides);
        assertEquals("02.06.24 18:14", text(ride, R.id.ride_start_time));
        // A 26-minute ride takes the genitive plural "минут", the same wording
        // Utils.getDurationBreakdown gives.
        assertEquals("26 минут", text(ride, R.id.ride_length));
        assertEquals("312 руб.", text(ride, R.id.ride_cost));

        // Clicking row 3 opens TrackActivity for that ride; next() asserts the target class.
        rides.performItemClick(null, 3, 3);
        TrackActivity track = next(history, TrackActivity.class);
        GoogleMap map = map(track.getSupportFragmentManager(), R.id.map_track);
        idleUntil(() -> map.getMarkers().size() == 3);
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) colours[i] = map.getPolylines().get(i).getColor();
        // Hue 0 and hue 100 at full saturation and value; the three segments read first, second,
        // first, so the colour returns on the third.
        int first = Color.HSVToColor(new float[]{0, 1, 1});
        int second = Color.HSVToColor(new float[]{100, 1, 1});
        assertEquals(Arrays.toString(new int[]{first, second, first}), Arrays.toString(colours));
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Markers follow the ride in order: engine started, speeding at 92 km/h, engine stopped.
        assertEquals(Arrays.asList("Двигатель запущен", "Превышение скорости 92 км/ч", "Двигатель заглушен"), titles);
        assertEquals("10.05.24 09:00 - 10.05.24 09:35", text(track.mRulesList, R.id.ride_time));
    }

    /** Each row's start time and separator, as the list shows them. */
    static List<String> rows(ListView rides) {
        // Each row becomes its start time plus the separator text when visible, so one string list
        // captures both order and grouping.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rides.getCount(); i++) {
            View row = rides.getAdapter().getView(i, null, rides);
            View separator = row.findViewById(R.id.separator);
            rows.add(text(row, R.id.ride_start_time) + (separator.getVisibility() == View.VISIBLE ? " " + text(separator, R.id.separator_text) : ""));
        }
        return rows;
    }

    @Test public void historyPulledAgainKeepsItsOrderAndSeparators() throws IOException {
        HistoryActivity history = open(main(null), R.id.action_history, HistoryActivity.class);
        ListView rides = history.findViewById(R.id.rides_list);
        idleUntil(() -> rides.getCount() == 3);
        Object first = rides.getItemAtPosition(0);
        List<String> shown = rows(rides);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter;
        // calling onRefresh directly acts as a pull.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(history.findViewById(R.id.swipe_layout), "mListener");
        pull.onRefresh();
        // The identity check waits until row 0 holds a new object, which shows the list was really
        // reloaded rather than left as is.
        idleUntil(() -> rides.getItemAtPosition(0) != first);
        // Same strings before and after: a reload must neither reorder rides nor add or drop
        // separators.
        assertEquals(shown, rows(rides));
    }

    @Test public void historyKeepsTheSessionOutOfTheLog() throws IOException {
        // CopyOnWriteArrayList keeps records published from any thread without extra locking.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler capture = new Handler() {
            @Override public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        };
        // The handler sits on the root logger, so it sees every java.util.logging record; the
        // finally block detaches it so later tests do not collect into it.
        Logger.getLogger("").addHandler(capture);
        try {
            ListView rides = open(main(null), R.id.action_history, HistoryActivity.class).findViewById(R.id.rides_list);
            idleUntil(() -> rides.getCount() == 3);
        } finally {
            Logger.getLogger("").removeHandler(capture);
        }
        String session = SharedHelper.INSTANCE.getSession();
        // The positive check proves requests were logged at all, so the negative check below
        // cannot pass just because nothing was logged.
        assertTrue(logged.stream().anyMatch(line -> line.contains("/reservations")));
        assertFalse(logged.stream().anyMatch(line -> line.contains(session)));
    }

    @Test public void historyThatCannotLoadSaysWhyAndStopsItsSpinner() {
        signInBySms().onBackPressed();  // the code never given: the server does not know the session
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("session_id", SharedHelper.INSTANCE.getSession())).setup().get();
        // The spinner stopping marks the end of the load whether it failed or not; the toast then
        // carries the server's message.
        SwipeRefreshLayout spinner = history.findViewById(R.id.swipe_layout);
        idleUntil(() -> !spinner.isRefreshing());
        assertEquals("Сессия не найдена, войдите снова", ShadowToast.getTextOfLatestToast());

        // With the server stopped, a second history screen gets no answer and shows the generic
        // connection error instead.
        server.after();
        SwipeRefreshLayout offline = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.swipe_layout);
        idleUntil(() -> !offline.isRefreshing());
        assertEquals(history.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test public void trackWithoutPointsStillShowsItsRide() throws IOException {
        signIn("79990000001", "secret1");
        // Ride 103 is opened with the stored session; the loader turning GONE marks the end of the
        // track load.
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, new Intent().putExtra("reserv_id", 103)
                .putExtra("session_id", SharedHelper.INSTANCE.getSession())).setup().get();
        idleUntil(() -> track.findViewById(R.id.loader).getVisibility() == View.GONE);
        // No polylines are drawn, yet the screen finishes loading.
        assertTrue(map(track.getSupportFragmentManager(), R.id.map_track).getPolylines().isEmpty());
    }

    @Test public void contactsShowTheStoredAppInfo() throws IOException {
        MainActivity main = main(null);
        ContactsActivity contacts = open(main, R.id.action_contacts, ContactsActivity.class);
        // Asserted right after open with no wait, so these values come from data already stored
        // when the screen starts.
        assertEquals("+7 (495) 000-00-00", contacts.tPhoneSupport.getText().toString());
        assertEquals("support@example.com", contacts.tEmailSupport.getText().toString());
        assertEquals("Москва, ул. Тверская, 1", contacts.tAdress.getText().toString());
    }

    @Test public void tariffsListedWithRulesAndInfo() throws IOException {
        MainActivity main = main(null);
        shadowOf(main).clickMenuItem(R.id.action_tariffs);
        // Tariffs open in a dialog, not an activity, so the list is found by walking the dialog's
        // view tree.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ExpandableListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Поминутный", text(list.getChildAt(0), R.id.tariff_name));
        list.expandGroup(0);
        // Expanding group 0 adds its three rule rows: children 1–3 are rules, 4 and 5 the other
        // tariffs, so child 2 is the second rule and child 4 the "Дневной" header.
        idleUntil(() -> list.getChildCount() == 6);
        assertEquals("Ожидание", text(list.getChildAt(2), R.id.rule_text));
        list.getChildAt(4).findViewById(R.id.infoIcon).performClick();
        TariffInfoDialog info = shown(main.getSupportFragmentManager(), "TariffInfoDialog");
        assertEquals("Тариф «Дневной»", info.tTitleTariff.getText().toString());
    }

    static ExpandableListView find(View view) {
        // Depth-first search returning the first ExpandableListView found, or null when there is
        // none.
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and yields
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test public void signOutEndsTheSessionAndAsksForTheSignIn() throws IOException {
        MainActivity main = main(null);
        String session = SharedHelper.INSTANCE.getSession();
        // Logout starts LoginActivity and clears the stored session to an empty string.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedHelper.INSTANCE.getSession());
        // The client is rebuilt for the old session; the server then refusing user info proves the
        // session ended on the server too, not only locally.
        app().resetApi();
        assertFalse(app().getRetrofit(session).userInfo().execute().body().isSuccessful());
    }

    @Test public void signOutWithASessionTheServerDroppedStillAsksForTheSignIn() {
        signInBySms().onBackPressed();  // the code never given: the server does not know the session
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen first reports the unknown session; logout must then still reach
        // LoginActivity and clear the session.
        idleUntil(() -> "Сессия не найдена, войдите снова".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedHelper.INSTANCE.getSession());
    }

    @Test public void durationsTakeRussianPluralForms() {
        // Zero milliseconds still reads as one minute.
        assertEquals("1 минута", Utils.getDurationBreakdown(0));
        assertEquals("3 минуты", Utils.getDurationBreakdown(MINUTES.toMillis(3)));
        assertEquals("12 минут", Utils.getDurationBreakdown(MINUTES.toMillis(12)));
        // Russian plurals follow the last digits: 1 and 21 take "минута", 2–4 and 44 take
        // "минуты"/"часа", while 5–20 such as 5, 11 and 12 take "минут"/"часов"/"дней".
        assertEquals("1 день 2 часа 21 минута", Utils.getDurationBreakdown(DAYS.toMillis(1) + HOURS.toMillis(2) + MINUTES.toMillis(21)));
        assertEquals("11 дней 5 часов 44 минуты", Utils.getDurationBreakdown(DAYS.toMillis(11) + HOURS.toMillis(5) + MINUTES.toMillis(44)));
    }
}
