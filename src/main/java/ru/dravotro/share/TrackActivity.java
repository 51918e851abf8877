/*
 * Shows one reservation's ride on a Google map, drawing route segments as coloured polylines and
 * placing event markers, with a list of rules (name and per-minute cost) under a header giving
 * cost, times and duration. onCreate asks for the map asynchronously, reads the reservation and
 * session ids from the intent, builds the Retrofit client, and posts a runnable that binds the
 * list views and starts the track request. The map (mMap) and the loaded track (trackInfo) can
 * arrive in either order, and showTrack draws only once both are set, called from whichever
 * callback comes second. One rule-id-to-colour SparseIntArray colours both the polylines and the
 * list swatches, so they match. Every request carries the session id as a cookie, added by an
 * OkHttp interceptor.
 */
package ru.dravotro.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.TrackInfo;

public class TrackActivity extends SwipeBackActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady. Until then showTrack returns without drawing.
     */
    private GoogleMap mMap;
    private DravotroApiInterface mDravotroApi;
    /**
     * Read by the interceptor each time a request is built, so it must be set before acquireData
     * runs.
     */
    private String mSessionId;
    SupportMapFragment mapFragment;
    int idReserv;
    View loader;
    ListView mRulesList;
    TextView mLoadingText;
    /**
     * Set only when a successful response arrives. onMapReady checks it for null to decide whether
     * to draw.
     */
    TrackInfo trackInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        // Set up the action bar.
        setupActionBar();

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_track);
        mapFragment.getMapAsync(this);
        // Without extras, idReserv stays 0 and no session cookie is sent, because the interceptor
        // skips a null id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idReserv = extras.getInt("reserv_id");
            mSessionId = extras.getString("session_id");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The reservation id is placed into the localized title's format placeholder.
                actionBar.setTitle(String.format(getString(R.string.tracking_title), String.valueOf(idReserv)));
            }
        }
        loader = findViewById(R.id.loader);
        // Deferred until after the first layout pass. Code that touches these fields must not run
        // before this runnable does, so the data is asked for from there.
        findViewById(R.id.activity_track).post(new Runnable() {
            @Override
            public void run() {
                mRulesList = findViewById(R.id.rules_list);
                mLoadingText = findViewById(R.id.loading_text);
                acquireData();
            }
        });

        // This runs synchronously in onCreate, before the posted runnable, so mDravotroApi already
        // exists when acquireData uses it.
        setupApi();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A track that came before the map is drawn now.
        if (trackInfo != null) {
            showTrack();
        }
    }

    private void acquireData() {
        // Called only from the posted runnable, so mRulesList and mLoadingText are bound before
        // any response reaches showTrack.
        Call<TrackInfo> call = mDravotroApi.trackInfo(idReserv);
        call.enqueue(new retrofit2.Callback<TrackInfo>() {
            @Override
            public void onResponse(Call<TrackInfo> call, Response<TrackInfo> response) {
                // A body that parses but reports no success is shown below with the server's own
                // error text. A missing body, for example on an HTTP error status, gets the
                // generic connection message instead.
                if ((response != null) && (response.body() != null) && response.body().isSuccessful()) {
                    trackInfo = response.body();
                    showTrack();
                } else {
                    if (response.body() != null) {
                        Toast.makeText(getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TrackInfo> call, Throwable t) {
                // Network failures and conversion errors both end here. The loader stays visible
                // because only showTrack hides it.
                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showTrack() {
        // The data may arrive before onMapReady. In that case nothing is drawn here, and
        // onMapReady shows it.
        if (mMap == null) {
            return;
        }

        // Both this call and onMapReady run on the main thread, so the header and the polylines
        // are added once, by whichever of the two arrives second.
        mLoadingText.setVisibility(View.GONE);
        mRulesList.addHeaderView(getHeaderView());

        List<TrackInfo.Rule> rules = trackInfo.getData().getRules();
        SparseIntArray colors = new SparseIntArray();
        if (rules != null) {
            // Hues are spread evenly over 0 to 300 degrees by integer division. With 4 rules the
            // gap is 75, giving hues 0, 75, 150 and 225. With 7 rules the gap is 42, giving hues 0
            // through 252. A single rule gets hue 0.
            int gap = 0;
            if (rules.size() > 0) {
                gap = 300 / trackInfo.getData().getRules().size();
            }
            for (int i = 0; i < trackInfo.getData().getRules().size(); i++)
                colors.append(trackInfo.getData().getRules().get(i).getId(), Color.HSVToColor(new float[]{i * gap, 1f, 1f}));
            RuleListAdapter adapter = new RuleListAdapter(this, rules, colors);
            mRulesList.setAdapter(adapter);
        } else {
            // With no rule list every segment looks up key 0, which maps here to black.
            colors.append(0, Color.BLACK);
        }
        // Collects every track point so the camera can frame the whole route; build() throws if no
        // segment contributed a point, so a track without points leaves the camera where it is.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean anyPoint = false;
        for (TrackInfo.Segment segment : trackInfo.getData().getSegments()) {

            // ruleIndex is a position in rules, while colors is keyed by rule id. SparseIntArray.get
            // returns 0 for a missing key, and 0 is fully transparent, so that falls back to opaque
            // black below.
            Integer color = colors.get(rules == null ? 0 : rules.get(segment.getRuleIndex()).getId());
            if (0 == color) {
                color = Color.BLACK;
            }

            // Each segment becomes its own polyline, so segments under different rules keep
            // different colours along the route.
            Polyline line = mMap.addPolyline(new PolylineOptions()
                    .color(color)
                    .geodesic(true));
            List<LatLng> points = segment.getPoints();
            line.setPoints(points);
            for (LatLng item : points) {
                builder.include(item);
                anyPoint = true;
            }
        }
        if (anyPoint) {
            LatLngBounds bounds = builder.build();
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            // A route that is almost a single point would zoom the camera in very far. Widening
            // the short side makes the span exactly 0.002 degrees: with deltaLat 0.0004, each side
            // moves by 0.0008, giving 0.0004 + 0.0016 = 0.002.
            double deltaLat = Math.abs(sw.latitude - ne.latitude);
            double deltaLon = Math.abs(sw.longitude - ne.longitude);
            if (deltaLat < 0.001) {
                LatLng newSouthWest = new LatLng(sw.latitude - (0.001 - deltaLat / 2), sw.longitude);
                LatLng newNorthEast = new LatLng(ne.latitude + (0.001 - deltaLat / 2), ne.longitude);
                bounds = new LatLngBounds(newSouthWest, newNorthEast);
            } else if (deltaLon < 0.001) {
                LatLng newSouthWest = new LatLng(sw.latitude, sw.longitude - (0.001 - deltaLon / 2));
                LatLng newNorthEast = new LatLng(ne.latitude, ne.longitude + (0.001 - deltaLon / 2));
                bounds = new LatLngBounds(newSouthWest, newNorthEast);
            }

            // The 20 is pixel padding between the bounds and the map edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);
            mMap.moveCamera(cu);
        }
        // The loader is hidden even when no point exists to frame.
        loader.setVisibility(View.GONE);

        // Markers come from getMarkersData on the response itself, not from getData, and their
        // titles come from getMarkerTitle.
        for (TrackInfo.MarkerData markerData : trackInfo.getMarkersData()) {
            mMap.addMarker(
                    new MarkerOptions()
                            .position(markerData.getCoords())
            )
                    .setTitle(getMarkerTitle(markerData));
        }
    }

    private String getMarkerTitle(TrackInfo.MarkerData item) {
        // Type 100 appends the event text after the over-speed label. Type 6 chooses the start or
        // stop label by whether the text equals "ON" exactly, case included. Any other type shows
        // the raw text.
        if (item.getType() == 100) {
            return getResources().getString(R.string.over_speed).concat(" ").concat(item.getText());
        } else if (item.getType() == 6) {
            if (item.getText().equals("ON")) {
                return getResources().getString(R.string.engine_start);
            } else {
                return getResources().getString(R.string.engine_stop);
            }
        }

        return item.getText();
    }

    private void setupApi() {
        // The client is built once per activity instance, and later calls keep the existing
        // instance.
        if (mDravotroApi == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Headers carry the session cookie, so only request lines are logged.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public okhttp3.Response intercept(Chain chain) throws IOException {
                                            Request originalRequest = chain.request();

                                            okhttp3.Response response;
                                            // An empty or null session id sends the request
                                            // unchanged, with no Cookie header.
                                            if (mSessionId != null && !mSessionId.isEmpty()) {
                                                // The cookie is named ci_sessions and its value is
                                                // the raw session id, with no encoding.
                                                originalRequest = originalRequest.newBuilder().addHeader("Cookie", "ci_sessions=".concat(mSessionId)).build();
                                                response = chain.proceed(originalRequest);
                                            } else {
                                                response = chain.proceed(originalRequest);
                                            }


                                            return response;
                                        }
                                    }
                    )
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(((App) getApplication()).getHost())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mDravotroApi = retrofit.create(DravotroApiInterface.class);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Routing Up through onBackPressed gives it the same slide-out animation as the
                // back key.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Set up the action bar, if one is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This must follow super.onBackPressed, which starts the finish, so the custom transition
        // replaces the default one.
        this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private View getHeaderView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params from the XML. The list
        // assigns its own when the view is added as a header.
        View headerView = inflater.inflate(R.layout.history_list_header, null);
        TextView rideCost = headerView.findViewById(R.id.ride_cost);
        TextView rideDuration = headerView.findViewById(R.id.ride_duration);
        TextView bookingTime = headerView.findViewById(R.id.booking_time);
        TextView rideTime = headerView.findViewById(R.id.ride_time);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        rideCost.setTypeface(typeFace);
        rideDuration.setTypeface(typeFace);
        rideTime.setTypeface(typeFace);
        bookingTime.setTypeface(typeFace);

        // Needs trackInfo to be loaded, so this runs only from showTrack.
        String cost = String.format(getString(R.string.currency), trackInfo.getData().getInfo().getTotalCost());
        rideCost.setText(cost);

        Date beginDate = Utils.getDate(trackInfo.getData().getInfo().getBeginDate());
        Date endDate = Utils.getDate(trackInfo.getData().getInfo().getEndDate());
        Date bookDate = Utils.getDate(trackInfo.getData().getInfo().getCreationDate());

        if (bookDate != null) {
            bookingTime.setText(DateFormat.format("dd.MM.yy HH:mm", bookDate));
        }
        // An unparsable or missing date leaves its field blank. With only an end date the text
        // reads " - " followed by that date.
        String time = "";
        if (beginDate != null) {
            time = DateFormat.format("dd.MM.yy HH:mm", beginDate).toString();
        }
        if (endDate != null) {
            time = time.concat(" - ").concat(DateFormat.format("dd.MM.yy HH:mm", endDate).toString());
        }
        rideTime.setText(time);

        if ((beginDate != null) && (endDate != null)) {
            // The difference in milliseconds is passed to Utils.getDurationBreakdown. The duration
            // is left empty unless both dates parsed.
            long diff = endDate.getTime() - beginDate.getTime();
            rideDuration.setText(Utils.getDurationBreakdown(diff));
        }
        return headerView;
    }

    private void setListViewHeight(ListView listView, int group) {

        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        int childHeight = 0;
        // Measures every adapter row at the list's current width and sets the list height to their
        // sum plus one divider per row, so the list stops scrolling by itself. For example, 3 rows
        // of 48px with a 1px divider give 144 + 3 = 147.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
            // childHeight keeps only the height of the last row measured.
            childHeight = item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        totalHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        if (childHeight > totalHeight)
            totalHeight = childHeight;
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * An inner class, so it uses the activity's getSystemService and getString. It shares the
     * colors map built in showTrack, keyed by rule id.
     */
    class RuleListAdapter extends BaseAdapter {
        private class ViewHolder {
            View color;
            TextView ruleName;
            TextView ruleCost;
        }

        List<TrackInfo.Rule> rules;
        SparseIntArray colors;
        Typeface font;

        RuleListAdapter(Context context, List<TrackInfo.Rule> rules, SparseIntArray colors) {
            this.rules = rules;
            this.colors = colors;
            // The typeface is loaded once per adapter and reused by every row.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int i) {
            return rules.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are positions, not rule ids.
            return i;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder in its tag, so its child lookups are
            // skipped and only the content below is refreshed.
            if (itemView != null) {
                viewHolder = (ViewHolder) itemView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.rule_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.color = itemView.findViewById(R.id.rule_color);
                viewHolder.ruleCost = itemView.findViewById(R.id.rule_cost);
                viewHolder.ruleName = itemView.findViewById(R.id.rule_name);
                viewHolder.ruleCost.setTypeface(font);
                itemView.setTag(viewHolder);
            }
            // Looks up the same id key used for the polylines, so the swatch matches the colour of
            // that rule's segments.
            viewHolder.color.setBackgroundColor(colors.get(rules.get(i).getId()));
            viewHolder.ruleName.setText(rules.get(i).getName());
            // The cost is turned into a string before being put into the per-minute currency
            // format.
            String cost = String.format(getString(R.string.currency_per_minute), String.valueOf(rules.get(i).getCost()));
            viewHolder.ruleCost.setText(cost);
            return itemView;
        }
    }
}
