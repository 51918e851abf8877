/*
 * Computes a walking route from the device's current position to a given point, or to the nearest
 * of a list of points, and draws it on a GoogleMap. Each public entry point sets locationCallBack
 * and then calls checkPerm, which asks once for fine-location permission. After that, getLocation
 * takes one fix through MyLocation and onLocationGetted passes it to that callback. Route
 * callbacks go through makeRouteResponse, which enqueues a Retrofit request; onData checks the
 * first leg against MAX_DIST, reports through DataCallBack and draws the polyline. update repeats
 * the request through fullUpdate, guarded by lockBoolWhileUpdate, and sortMarkers uses the same
 * fix path to order Items by distance.
 */
package ru.dravotro.share;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.geoAPI.RouteApi;
import ru.dravotro.share.geoAPI.RouteResponse;
import ru.dravotro.share.utils.MyLocation;

import timber.log.Timber;

@SuppressWarnings("ResultOfMethodCallIgnored")
class RouteLocationPresenter {

    // Longest route that is still shown, in meters
    private static final int MAX_DIST = 20000;
    private final RouteApi routeApi;
    private List<LatLng> markers;
    private Call<RouteResponse> call;
    /**
     * Origin of the last route request; update does nothing while this is still null.
     */
    private Location myLocationPos = null;
    public RouteResponse lastResp;
    public List<RouteResponse.Routes> lastRoutes;
    /**
     * Destination of the current or last route request; update compares the nearest stored marker
     * against it.
     */
    private LatLng closestMarker;
    private Context context;
    /**
     * Set by fullUpdate and cleared in both onData and onFailure, so at most one refresh started
     * by update is waiting for an answer at a time.
     */
    private boolean lockBoolWhileUpdate;
    private DataCallBack dataCallBack;
    private RouteLocationView carTrackInfo;
    private GoogleMap mMap;
    /**
     * Markers added by drawTrack; removeTrack removes them from the map, and drawTrack then starts
     * a new list.
     */
    private ArrayList<Marker> arrMarkers = new ArrayList<>();
    private Polyline polyline;
    private LatLng prevMarker;
    /**
     * When true, drawTrack moves the camera to fit the route; showClosestRoute always sets it,
     * while showRouteToMarker takes the caller's value.
     */
    private boolean centerRouteMode;
    private LocationCallBack locationCallBack;
    /**
     * Once true, checkPerm skips the permission request and goes straight to fetching a location.
     */
    private boolean alreadyGranted;
    private MyLocation myLocation;
    private String key;

    public RouteLocationPresenter(Context context, String key, RouteApi routeApi, List<LatLng> markers,
                                  GoogleMap mMap, RouteLocationView carTrackInfo) {
        this.context = context;
        this.key = key;
        this.routeApi = routeApi;
        this.markers = markers;
        this.mMap = mMap;
        this.carTrackInfo = carTrackInfo;
        // A single MyLocation is reused for every fix; gotLocation stops it after each result.
        myLocation = new MyLocation();
    }

    public void start() {
        checkPerm();
    }

    private void checkPerm() {
        if (alreadyGranted) {
            onGrantPermission();
        } else {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    onGrantPermission();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            };

            // A grant leads to onGrantPermission; the denial handler is empty, so no location is
            // requested and no callback runs.
            TedPermission.with(context)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }
    }

    private void onGrantPermission() {
        alreadyGranted = true;
        getLocation();
    }

    // Requests a single location fix and hands it to the current location callback
    private void getLocation() {
        Timber.d("getLocation() called");
        Toast.makeText(context, "Получаем местоположение", Toast.LENGTH_SHORT).show();

        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Stopping on the first result means each getLocation call delivers exactly one
                // fix to onLocationGetted.
                myLocation.stop();
                Timber.d("onLocationGetted() called with: location = [" + location + "]");
                onLocationGetted(location);
            }
        };

        myLocation.getLocation(context, locationResult);
    }

    private void onLocationGetted(Location location) {
        // Which action runs on the fix depends on the last callback set by showRouteToMarker,
        // showClosestRoute or sortMarkers; if none has been called, the fix is dropped.
        if (locationCallBack != null) {
            locationCallBack.onLocation(location);
        }
    }

    /**
     * Linear scan by great-circle distance in meters; the strict comparison keeps the earliest of
     * equally near markers, and an empty list returns null. For example, with markers 300 m and
     * 120 m away, the one at 120 m is returned.
     */
    private LatLng getClosestMarker(Location myLoc, List<LatLng> markerList) {
        double closeDist = Double.MAX_VALUE;
        LatLng closeDistMarker = null;
        for (LatLng marker : markerList) {
            double calculatedDist = SphericalUtil.computeDistanceBetween(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), marker);
            if (calculatedDist < closeDist) {
                closeDist = calculatedDist;
                closeDistMarker = marker;
            }

        }
        return closeDistMarker;
    }

    private void makeRouteResponse(Location location, LatLng closestMarker) {
        this.myLocationPos = location;
        this.closestMarker = closestMarker;

        // Origin and destination are sent as "lat,lng" strings built by getPos.
        call = routeApi.getRoute(key,
                RouteApi.WALKING, getPos(location), getPos(closestMarker), true, "ru");
        call.enqueue(new Callback<RouteResponse>() {
            @Override
            public void onResponse(Call<RouteResponse> call, Response<RouteResponse> response) {
                Timber.d("onResponse() called with: call = [" + call + "], response = [" + response + "]");
                // response.body() is null for non-2xx responses, which fail like a lost connection.
                lastResp = response.body();
                if (lastResp == null) {
                    onFailure(call, null);
                    return;
                }
                onData(response.body());
            }

            @Override
            public void onFailure(Call<RouteResponse> call, Throwable t) {
                Timber.d("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                // Cleared as in onData, so a later fullUpdate can start a new request.
                lockBoolWhileUpdate = false;
                if (dataCallBack != null) {
                    dataCallBack.onError(context.getString(R.string.connection_error));
                }
            }
        });
    }

    /**
     * Only the first leg of the first route is checked and reported; lastRoutes is stored before
     * the checks and is what showRoute and updateWithLastData later draw.
     */
    private void onData(RouteResponse resp) {
        this.lastRoutes = resp.routes;
        prevMarker = closestMarker;

        boolean error = false;

        // With no DataCallBack, for example after clear(), no checks run, error stays false and
        // the route is drawn anyway.
        if (dataCallBack != null) {
            if (resp.routes.size() > 0) {
                if (resp.routes.get(0).legs.size() > 0) {
                    RouteResponse.Legs leg = resp.routes.get(0).legs.get(0);


                    // The comparison is strict: a leg of 19,999 m is reported, while one of
                    // exactly 20,000 m gets the too-long error and is not drawn.
                    if (ifLessMaxDistance(leg.distance.value)) {
                        dataCallBack.onData(leg.distance.text, leg.duration.text, leg.endAddress);
                    } else {
                        error = true;
                        dataCallBack.onError("Маршрут длиннее 20 км");
                    }
                } else {
                    error = true;
                    dataCallBack.onError(resp.status);
                }
            } else {
                error = true;
                dataCallBack.onError(resp.status);
            }
        }

        // Cleared for every answered response, whether or not it passed the checks.
        lockBoolWhileUpdate = false;

        if (!error) {
            drawTrack(this.lastRoutes);
        }
    }

    private boolean ifLessMaxDistance(int value) {
        Timber.d("checkMaxDistance() called with: value = [" + value + "]");
        return value < MAX_DIST;
    }

    private void drawTrack(List<RouteResponse.Routes> routes) {
        // Only the old route goes; the caller's callback is kept for later updates.
        removeTrack();

        if (routes.size() == 0) {
            Timber.d("getTrackInfo() called with: routes.size() = [" + routes.size() + "]");
            return;
        }

        // Only the first route's overview polyline is decoded into points; an empty route list or
        // an empty decoded polyline leaves the map without a track.
        List<LatLng> mPoints = PolyUtil.decode(routes.get(0).overviewPolyline.points);

        if (mPoints.size() == 0) {
            Timber.d("getTrackInfo() called with: mPoints.size() = [" + mPoints.size() + "]");
            return;
        }

        arrMarkers = new ArrayList<>();

        PolylineOptions line = new PolylineOptions();
        line.width(16).color(ContextCompat.getColor(context, R.color.blue_track));

        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < mPoints.size(); i++) {

            // The first point gets a marker using the transparent_pixel drawable; it is kept in
            // arrMarkers so the next removeTrack deletes it.
            if (i == 0) {
                MarkerOptions startMarkerOptions = new MarkerOptions().position(mPoints.get(i))
                        .icon(
                                BitmapDescriptorFactory.fromResource(
                                        R.drawable.transparent_pixel));
                arrMarkers.add(mMap.addMarker(startMarkerOptions));
            } else if (i == mPoints.size() - 1) {

                new MarkerOptions().position(mPoints.get(i)).zIndex(15)
                        .icon(null);
            }
            line.add(mPoints.get(i));
            latLngBuilder.include(mPoints.get(i));
        }

        polyline = mMap.addPolyline(line);

        // The screen width is passed as both the width and height of the bounds area, with 25 px
        // of padding.
        int size = context.getResources().getDisplayMetrics().widthPixels;
        LatLngBounds latLngBounds = latLngBuilder.build();

        final CameraUpdate track = CameraUpdateFactory
                .newLatLngBounds(latLngBounds, size, size, 25);

        // The polyline is always added, but the camera moves only in centerRouteMode.
        if (centerRouteMode) {
            mMap.moveCamera(track);
        }
    }


    private String getPos(LatLng location) {
        // Joins the coordinates with a comma and no space, e.g. 55.75 and 37.62 become
        // "55.75,37.62".
        return location.latitude + "," + location.longitude;
    }

    private String getPos(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Recomputes the nearest point from the stored list and the origin of the last request. If it
     * is still the current destination, a new fix and request follow; otherwise the cached route
     * is redrawn.
     */
    public void update(List<LatLng> marker) {
        if (myLocationPos == null) {
            return;
        }

        Timber.d("update() called with: marker = [" + marker + "]");

        LatLng nearestMarker = getClosestMarker(myLocationPos, markers);

        boolean sameMarker = isTheSameMarker(nearestMarker, this.closestMarker);

        if (sameMarker) {
            // fullUpdate replaces the stored list with the argument and asks for a new location,
            // which then runs whichever locationCallBack was set last.
            fullUpdate(marker);
        } else {
            updateWithLastData();
        }
    }

    private boolean isTheSameMarker(LatLng marker, LatLng mCurrentMarker) {
        // Exact double equality, so any coordinate change counts as a different marker; a missing
        // marker (none left, or a closest one not chosen yet) is never the same.
        return marker != null && mCurrentMarker != null && marker.longitude == mCurrentMarker.longitude && marker.latitude == mCurrentMarker.latitude;
    }

    private void updateWithLastData() {
        Timber.d("updateWithLastData() called");
        if (lastRoutes != null) {
            drawTrack(lastRoutes);
        }
    }

    private void fullUpdate(List<LatLng> marker) {
        Timber.d("fullUpdate() called with: marker = [" + marker + "]");
        // Calls arriving while a request is pending are dropped, including their marker list.
        if (!lockBoolWhileUpdate) {
            this.markers = marker;
            lockBoolWhileUpdate = true;
            checkPerm();
        }
    }

    public void showRoute() {
        if (lastRoutes != null) {
            drawTrack(lastRoutes);
        }
    }

    /**
     * The callback reads the markers field when the fix arrives, not markerList, so a list later
     * swapped in by fullUpdate is the one searched.
     */
    public void showClosestRoute(List<LatLng> markerList, DataCallBack dataCallBack) {
        Timber.d("showClosestRoute() called with: markers = [" + markerList + "], dataCallBack = [" + dataCallBack + "]");

        locationCallBack = new LocationCallBack() {
            @Override
            public void onLocation(Location location) {
                LatLng closest = getClosestMarker(location, markers);
                if (closest != null) {
                    makeRouteResponse(location, closest);
                }
            }
        };

        this.dataCallBack = dataCallBack;
        centerRouteMode = true;
        this.markers = markerList;
        // Resetting the destination makes update's sameness check fail until makeRouteResponse
        // sets a new one.
        this.closestMarker = null;
        checkPerm();
    }

    public void showRouteToMarker(final LatLng marker, DataCallBack dataCallBack, boolean centerRouteMode) {

        locationCallBack = new LocationCallBack() {
            @Override
            public void onLocation(Location location) {
                // The destination is the captured marker, so each fix routes to this fixed point
                // rather than to the nearest one.
                makeRouteResponse(location, marker);
            }
        };

        this.centerRouteMode = centerRouteMode;
        Timber.d("showRouteToMarker() called with: marker.latitude = [" + marker.latitude + "], marker.longitude = [" + marker.longitude + "]");
        this.dataCallBack = dataCallBack;
        this.closestMarker = marker;
        checkPerm();
    }

    public void clear() {
        removeTrack();
        // Only reporting stops; a request already in flight still stores its result and draws the
        // track.
        dataCallBack = null;
    }

    private void removeTrack() {
        for (Marker marker : arrMarkers) {
            marker.remove();
        }

        if (polyline != null) {
            polyline.remove();
        }

    }

    public void sortMarkers(final ArrayList<Item> data, final SortCallBack sortCallBack) {
        locationCallBack = new LocationCallBack() {
            @Override
            public void onLocation(Location location) {
                // sortCallBack receives the same list instance that was passed in, now sorted in
                // place.
                sortCallBack.onSort(sortByLocation(location, data));
            }
        };
        checkPerm();
    }

    private ArrayList<Item> sortByLocation(Location location, ArrayList<Item> data) {
        for (Item item : data) {
            // Meters are multiplied by 100 and truncated, so 12.345 m becomes 1234. Even about
            // 20,000 km, roughly the longest distance on the globe, gives about 2.0e9, which still
            // fits in an int.
            item.distance = (int) (SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude())
                    , new LatLng(item.lat, item.lon)) * 100);
        }

        Collections.sort(data, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                // Ascending order, nearest first; every item's distance is filled in just above,
                // so none is null here.
                return o1.distance.compareTo(o2.distance);
            }
        });

        return data;
    }

    protected interface SortCallBack {
        void onSort(ArrayList<Item> data);
    }

    /**
     * A point to be sorted; distance stays null until sortByLocation fills it in.
     */
    static class Item {

        public final double lat;
        public final double lon;
        public final int id;
        public Integer distance;

        public Item(double lat, double lon, int id) {
            this.lat = lat;
            this.lon = lon;
            this.id = id;
        }

        public LatLng getLatLng() {
            return new LatLng(lat, lon);
        }
    }

    private interface LocationCallBack {
        void onLocation(Location location);
    }

    /**
     * Receives either the leg's distance, duration and end address texts, or an error message: the
     * server status, the too-long notice, or the connection error string.
     */
    interface DataCallBack {
        void onData(String distance, String duration, String endAddress);

        void onError(String message);
    }

}
