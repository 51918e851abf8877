/*
 * Holds helpers that BookingTest also imports: the App, the map behind a map fragment, a
 * synchronous sign-in, and lookups of markers and shown dialogs. Tests sign in first, build
 * MainActivity and wait for its five free cars before acting. Other users' bookings are made with
 * a separate session that is never stored. Route tests put a last known GPS fix in place before a
 * route is asked for, and some build RouteLocationPresenter directly with an empty list and a
 * DataCallBack that records what it is told.
 */
package ru.dravotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravotro.share.SignInTest.click;
import static ru.dravotro.share.SignInTest.next;
import static ru.dravotro.share.SignInTest.type;
import static ru.dravotro.share.StandInServer.idleUntil;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.dravotro.share.api.BookingInfo;
import ru.dravotro.share.api.CarInfo;
import ru.dravotro.share.utils.SharedHelper;
import ru.dravotro.share.utils.SimpleDividerItemDecoration;

/** The main screen against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public StandInServer server = new StandInServer();

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static GoogleMap map(FragmentManager fm, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fm.findFragmentById(id)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static GoogleMap map(MainActivity main) {
        return map(main.getSupportFragmentManager(), R.id.map);
    }

    /** A session for the seed user, stored as the sign-in stores it. */
    static void signIn(String phone, String password) throws IOException {
        // Logs in through getRetrofit(""), saves the returned session id and then calls resetApi;
        // a refused login gives a null body and a NullPointerException here.
        SharedHelper.INSTANCE.saveSession(app().getRetrofit("").userLogin(phone, password).execute().body().getSessionId());
        app().resetApi();
    }

    /** The main screen signed in as the first seed user, once its free cars are on the map. */
    static MainActivity main(Intent intent) throws IOException {
        signIn("79990000001", "secret1");
        return started(intent);
    }

    static MainActivity started(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Five markers is the number of free cars the server shows the signed-in user at start.
        idleUntil(() -> map(main).getMarkers().size() == 5);
        return main;
    }

    static Marker marker(GoogleMap map, int carId) {
        for (Marker marker : map.getMarkers()) {
            // Markers without a tag, such as a route's start marker, are skipped; if no car
            // matches, the AssertionError names the car.
            if (marker.getTag() != null && ((CarInfo) marker.getTag()).getId() == carId) return marker;
        }
        throw new AssertionError("no marker of car " + carId);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager fm, String tag) {
        idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    /** The car's tariff list opened from its marker. */
    static TariffListDialog openCar(MainActivity main, int carId) {
        map(main).clickMarker(marker(map(main), carId));
        TariffListDialog list = shown(main.getSupportFragmentManager(), "TariffListDialog");
        // The rows fill in after the dialog appears, so the wait lets book() and the row lookups
        // find children.
        idleUntil(() -> list.mRecyclerView.getChildCount() > 0);
        return list;
    }

    static void book(TariffListDialog list, int row) {
        // row is an index among attached row views, not an adapter position; clicking the name
        // picks the tariff, and btnSelect sends it.
        list.mRecyclerView.getChildAt(row).findViewById(R.id.tariff_name).performClick();
        list.btnSelect.performClick();
    }

    static BookingInfo.Data booking() throws IOException {
        // Returns null when the user has no booking, which the recreation test asserts.
        return app().getRetrofit("").bookingInfo().execute().body().getData();
    }

    static void locatedAt(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // MyLocation hands over a non-null last known fix at once, so routes start from this point
        // without waiting for updates.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Car 2 booked by the other seed user, as from another phone. */
    static void car2BookedElsewhere() throws IOException {
        app().resetApi();
        // The second user's session is passed straight to getRetrofit and never saved, so the
        // stored session of the first user stays in place.
        String other = app().getRetrofit("").userLogin("79990000002", "secret2").execute().body().getSessionId();
        app().resetApi();
        // The booking has to succeed, otherwise the tests that rely on car 2 being taken would be
        // testing something else.
        assertTrue(app().getRetrofit(other).bookCar(2, 1).execute().body().isSuccessful());
        app().resetApi();
    }

    /**
     * Starting with no session opens LoginActivity first. The login result is passed back while
     * MainActivity is paused, so it arrives before onResume, as on a device. Then car 1's marker
     * is checked, a refresh after car 2 is booked elsewhere drops it to four markers, and a
     * refresh after the server stops shows connection_error.
     */
    @Test public void signedInStartShowsFreeCarsRefreshedThenOffline() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_phone, "79990000001");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_sign_in);
        idleUntil(login::isFinishing);
        controller.pause();
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
        controller.resume();
        idleUntil(() -> map(main).getMarkers().size() == 5);
        assertEquals("А123ВС777", marker(map(main), 1).getTitle());
        assertEquals(new LatLng(55.7575, 37.615), marker(map(main), 1).getPosition());

        car2BookedElsewhere();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> map(main).getMarkers().size() == 4);

        // Stops the server by running the rule's after() early, so the next refresh cannot reach
        // it.
        server.after();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        TextView message = main.findViewById(R.id.tMessage);
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.connection_error), message.getText().toString());
    }

    @Test public void carOpensWithTariffsRulesAndZones() throws IOException {
        TariffListDialog list = openCar(main(null), 1);
        assertEquals("А123ВС777", list.tNumber.getText().toString());
        assertEquals("Белый седан", list.tDecription.getText().toString());
        // Car 1 has two tariffs, so two rows are attached.
        assertEquals(2, list.mRecyclerView.getChildCount());
        list.mRecyclerView.getChildAt(0).findViewById(R.id.infoIcon).performClick();
        TariffInfoDialog info = shown(list.getChildFragmentManager(), "TariffInfoDialog");
        assertEquals("Тариф «Поминутный»", info.tTitleTariff.getText().toString());
        RecyclerView rules = info.mRecyclerView;
        idleUntil(() -> rules.getChildCount() == 3);
        assertTrue(rules.getItemDecorationAt(0) instanceof SimpleDividerItemDecoration);
        // Drawing the list once makes SimpleDividerItemDecoration.onDrawOver run over the three
        // rules, placing dividers under the first two.
        rules.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        info.mZone.performClick();
        TariffMapZoneDialog zones = shown(info.getChildFragmentManager(), "TariffMapZoneDialog");
        idleUntil(() -> zones.getChildFragmentManager().findFragmentById(R.id.map_container) != null);
        GoogleMap zoneMap = map(zones.getChildFragmentManager(), R.id.map_container);
        // the tariff's own zone, then zoneaccessend's two circles and two polygons
        idleUntil(() -> zoneMap.getCircles().size() == 2);
        assertEquals(3, zoneMap.getPolygons().size());
    }

    /**
     * Car 2, already booked by the other user, must be refused with the server's message and leave
     * its dialog open until back is pressed; car 1's second row then books the daily tariff.
     */
    @Test public void selectedTariffBooksTheCarOrShowsTheRefusal() throws IOException {
        MainActivity main = main(null);
        car2BookedElsewhere();
        TariffListDialog refused = openCar(main, 2);
        book(refused, 0);
        idleUntil(() -> "Автомобиль недоступен для бронирования".equals(ShadowToast.getTextOfLatestToast()));
        refused.btnBack.performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TariffListDialog") == null);

        book(openCar(main, 1), 1);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TariffListDialog") == null);
        assertEquals("Дневной", booking().getTariff());
        assertEquals(1, booking().getCarId());
    }

    @Test public void routeToTheNearestOnlineCarReplacesTheLastOne() throws IOException {
        MainActivity main = main(null);
        locatedAt(55.7478, 37.6305);  // beside car 3, which is offline; car 1 comes next
        click(main, R.id.btnGetClosest);
        TextView address = main.findViewById(R.id.tAddress);
        idleUntil(() -> address.getText().length() > 0);
        assertEquals("55.75750, 37.61500", address.getText().toString());
        assertEquals("1.5 км", ((TextView) main.findViewById(R.id.tDistance)).getText().toString());
        assertEquals("17 мин", ((TextView) main.findViewById(R.id.tTime)).getText().toString());
        assertTrue(main.findViewById(R.id.layoutHint).isShown());
        assertEquals(1, map(main).getPolylines().size());

        locatedAt(55.7698, 37.6345);  // beside car 4: its route takes the place of the first
        click(main, R.id.btnGetClosest);
        idleUntil(() -> address.getText().toString().equals("55.77000, 37.63500"));
        assertEquals(1, map(main).getPolylines().size());
        // Five car markers plus one start marker; the second route replaced the first rather than
        // adding a polyline.
        assertEquals(5 + 1, map(main).getMarkers().size());  // the cars and one start marker
    }

    @Test public void noCarReachableSaysSo() throws IOException {
        MainActivity main = main(null);
        locatedAt(55.7558, 37.6173);
        // The server is stopped after the fix is set, so no car can be checked and the
        // no_online_cars toast must appear without a route being drawn.
        server.after();
        click(main, R.id.btnGetClosest);
        idleUntil(() -> main.getString(R.string.no_online_cars).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(main).getPolylines().isEmpty());
    }

    @Test public void deepLinksOpenTheirCar() throws IOException {
        // Both link shapes must resolve to DeepLinkActivity. It finishes at once and starts
        // MainActivity with an intent that opens car 4's tariff list.
        for (String link : new String[]{"cariotcar4you://car/4", "cariotcar4you://car/car/4"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            assertEquals(DeepLinkActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            DeepLinkActivity dispatcher = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
            assertTrue(dispatcher.isFinishing());
            MainActivity main = main(shadowOf(dispatcher).getNextStartedActivity());
            TariffListDialog list = shown(main.getSupportFragmentManager(), "TariffListDialog");
            assertEquals("М321НО777", list.tNumber.getText().toString());
        }
    }

    /** What a route's DataCallBack is told: the end address, or the error. */
    static RouteLocationPresenter.DataCallBack answer(List<String> said) {
        // onData keeps only the end address, and onError adds the message to the same list, so one
        // list shows either outcome in order.
        return new RouteLocationPresenter.DataCallBack() {
            @Override public void onData(String distance, String duration, String endAddress) {
                said.add(endAddress);
            }

            @Override public void onError(String message) {
                said.add(message);
            }
        };
    }

    /**
     * From 55.7558, 37.6173 the car at 55.7575, 37.615 is nearer than the one at 55.77, 37.635, so
     * its coordinates are the end address both times. With the fix then cleared, neither call
     * draws a new route and the earlier polyline stays the only one.
     */
    @Test public void closestRouteIsFoundAndKeptUpToDate() throws IOException {
        MainActivity main = main(null);
        locatedAt(55.7558, 37.6173);
        RouteLocationPresenter presenter = new RouteLocationPresenter(main, "key", app().getRouteApi(), new ArrayList<>(), map(main), null);
        List<String> said = new ArrayList<>();
        List<LatLng> cars = Arrays.asList(new LatLng(55.77, 37.635), new LatLng(55.7575, 37.615));
        presenter.showClosestRoute(cars, answer(said));
        idleUntil(() -> said.size() == 1);
        assertEquals("55.75750, 37.61500", said.get(0));
        presenter.update(cars);  // the same car is still the closest: its route is asked again
        idleUntil(() -> said.size() == 2);
        assertEquals("55.75750, 37.61500", said.get(1));

        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        presenter.showClosestRoute(cars, answer(said));  // no fix yet: the last route stays
        presenter.update(cars);
        assertEquals(1, map(main).getPolylines().size());
    }

    @Test public void routeTheServerCannotGiveIsReported() throws Exception {
        MainActivity main = main(null);
        locatedAt(55.7558, 37.6173);
        // Every request now gets an HTTP error, which has to come back through onError as
        // connection_error.
        server.answersHttpErrors();
        List<String> said = new ArrayList<>();
        new RouteLocationPresenter(main, "key", app().getRouteApi(), new ArrayList<>(), map(main), null)
                .showRouteToMarker(new LatLng(55.7575, 37.615), answer(said), true);
        idleUntil(() -> !said.isEmpty());
        assertEquals(Arrays.asList(main.getString(R.string.connection_error)), said);
    }

    @Test public void pickedTariffIsBookedAfterItsRowScrollsAway() throws IOException {
        MainActivity main = main(null);
        TariffListDialog list = openCar(main, 1);
        RecyclerView rows = list.mRecyclerView;
        // Weight 0 and the height of one row leave room for a single attached row, so scrolling
        // can detach the picked row before the choice is sent.
        LinearLayout.LayoutParams oneRow = (LinearLayout.LayoutParams) rows.getLayoutParams();
        oneRow.weight = 0;
        oneRow.height = rows.getChildAt(0).getHeight();
        rows.setLayoutParams(oneRow);
        idleUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.tariff_name).performClick();  // «Поминутный»
        rows.scrollToPosition(1);  // its row scrolls away before the choice is sent
        idleUntil(() -> rows.getChildAdapterPosition(rows.getChildAt(0)) == 1);
        list.btnSelect.performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TariffListDialog") == null);
        // The booked tariff is the one from the row that scrolled away, so the choice must be held
        // by something other than the detached row's view.
        assertEquals("Поминутный", booking().getTariff());
    }

    @Test public void tariffDialogsClosedEarlyOrRecreatedStayUp() throws IOException {
        signIn("79990000001", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> map(controller.get()).getMarkers().size() == 5);
        TariffListDialog list = openCar(controller.get(), 1);
        list.mRecyclerView.getChildAt(0).findViewById(R.id.infoIcon).performClick();
        TariffInfoDialog info = shown(list.getChildFragmentManager(), "TariffInfoDialog");
        info.mZone.performClick();
        info.getChildFragmentManager().executePendingTransactions();
        TariffMapZoneDialog early = (TariffMapZoneDialog) info.getChildFragmentManager().findFragmentByTag("TariffMapZoneDialog");
        // Runs at most 100 tasks, one at a time, stopping as soon as the map exists and has at
        // least one polygon, so the dialog is dismissed while the other zones are still
        // outstanding.
        for (int i = 0; i < 100 && (early.getChildFragmentManager().findFragmentById(R.id.map_container) == null
                || map(early.getChildFragmentManager(), R.id.map_container).getPolygons().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();  // till its own zone is drawn and the others asked for
        }
        early.dismiss();
        info.getChildFragmentManager().executePendingTransactions();  // closed before they come
        // Wall-clock time, not looper time: about 1.5 seconds are spent idling so that answers
        // arriving after the dismissal run against the closed dialog.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);

        info.mZone.performClick();
        TariffMapZoneDialog zones = shown(info.getChildFragmentManager(), "TariffMapZoneDialog");
        idleUntil(() -> map(zones.getChildFragmentManager(), R.id.map_container).getCircles().size() == 2);
        // After recreation the restored zone map must have no circles, and selecting in the
        // restored info dialog must not create a booking.
        controller.recreate();  // as on rotation: the dialogs come back without their data
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TariffListDialog restored = shown(controller.get().getSupportFragmentManager(), "TariffListDialog");
        TariffInfoDialog restoredInfo = shown(restored.getChildFragmentManager(), "TariffInfoDialog");
        TariffMapZoneDialog restoredZones = shown(restoredInfo.getChildFragmentManager(), "TariffMapZoneDialog");
        idleUntil(() -> restoredZones.getChildFragmentManager().findFragmentById(R.id.map_container) != null);
        assertTrue(map(restoredZones.getChildFragmentManager(), R.id.map_container).getCircles().isEmpty());
        restoredInfo.btnSelect.performClick();
        assertNull(booking());
    }

    @Test public void routesLongerThan20KmAreRefused() throws IOException {
        MainActivity main = main(null);
        locatedAt(55.7558, 37.6173);
        RouteLocationPresenter presenter = new RouteLocationPresenter(main, "key", app().getRouteApi(), new ArrayList<>(), map(main), null);
        List<String> said = new ArrayList<>();
        RouteLocationPresenter.DataCallBack answer = answer(said);
        // A target far beyond the limit must be refused with the message, and no polyline drawn.
        presenter.showRouteToMarker(new LatLng(55.95, 37.9), answer, true);  // 27.9 km away
        idleUntil(() -> !said.isEmpty());
        assertEquals(Arrays.asList("Маршрут длиннее 20 км"), said);
        assertTrue(map(main).getPolylines().isEmpty());
    }

    /**
     * From 55.7558, 37.6173 car 3 at 55.748, 37.63 lies nearer than car 5 at 55.741, 37.602. The
     * sorted list then goes to CheckAvailablePresenter, which must find neither car available and
     * call onNothingFind only once.
     */
    @Test public void carsAreSortedByDistanceAndOfflineOnesRunOut() throws IOException {
        MainActivity main = main(null);
        locatedAt(55.7558, 37.6173);
        ArrayList<RouteLocationPresenter.Item> cars = new ArrayList<>(Arrays.asList(
                new RouteLocationPresenter.Item(55.741, 37.602, 5), new RouteLocationPresenter.Item(55.748, 37.63, 3)));
        List<Object> found = new ArrayList<>();
        new RouteLocationPresenter(main, "key", app().getRouteApi(), new ArrayList<>(), map(main), null)
                .sortMarkers(cars, sorted -> new CheckAvailablePresenter(main, app().getRetrofit(""), sorted)
                        .doCheck(new CheckAvailablePresenter.CallBack() {
                            @Override public void onAvailable(RouteLocationPresenter.Item car) {
                                found.add(car);
                            }

                            @Override public void onNothingFind() {
                                found.add("none");
                            }
                        }));
        // These checks run right after the call, before any idling, so sortMarkers must have
        // reordered the given list in place by this point.
        assertEquals(3, cars.get(0).id);
        assertEquals(5, cars.get(1).id);
        idleUntil(() -> !found.isEmpty());
        assertEquals(Arrays.asList("none"), found);
    }
}
