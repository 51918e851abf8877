/*
 * Shows the user's booking history as a list with time-range separator rows, loaded through a
 * Retrofit client that sends the session id as a cookie. onCreate reads the session id from the
 * intent, wires up the list and pull-to-refresh, builds the API client once and starts the first
 * load. acquireData builds the adapter, while refresh reuses it through updateData. The inner
 * adapter sorts bookings by descending id, works out which rows start a time-range group, and
 * fills each row with its times, its duration or cancellation dates, and its cost. Tapping a row
 * that has both start and end times opens TrackActivity for that booking.
 */
package ru.dravotro.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.History;

public class HistoryActivity extends SwipeBackActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mRidesList;

    /**
     * Stays null until a response has been turned into an adapter; refresh checks this before
     * choosing between updateData and building a new adapter.
     */
    private HistoryAdapter mHistoryAdapter;

    private DravotroApiInterface mDravotroApi;
    /**
     * Read from the "session_id" extra; when absent it stays null and requests go out without the
     * cookie.
     */
    private String mSessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setupActionBar();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mSessionId = extras.getString("session_id");
        }

        mSwipeRefreshLayout = findViewById(R.id.swipe_layout);
        mRidesList = findViewById(R.id.rides_list);
        mRidesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only bookings with both begin and end times react to a tap; the rest, which
                // getView labels as cancelled, do nothing.
                if (((History.Booking) parent.getItemAtPosition(position)).getBegin() != null && ((History.Booking) parent.getItemAtPosition(position)).getEnd() != null) {
                    Intent intent = new Intent(getApplicationContext(), TrackActivity.class);
                    // Sends the booking's own id, not the row position, under "reserv_id",
                    // together with the session id.
                    intent.putExtra("reserv_id", mHistoryAdapter.getBookingId(position));
                    intent.putExtra("session_id", mSessionId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        // setupApi has to run before acquireData, because both load methods silently do nothing
        // while mDravotroApi is null.
        setupApi();
        acquireData();
    }

    private void acquireData() {
        if (mDravotroApi != null) {
            // The spinner is switched on by hand here, since this first load is not started by the
            // pull gesture.
            mSwipeRefreshLayout.setRefreshing(true);
            Call<History> call = mDravotroApi.userHistory();
            call.enqueue(new Callback<History>() {
                @Override
                public void onResponse(Call<History> call, Response<History> response) {
                    // Success is judged by the body's own flag, as in refresh; a fresh adapter
                    // replaces any earlier one, so sorting and separator positions are worked out
                    // again.
                    if (response != null && response.body() != null && response.body().isSuccessful()) {
                        mHistoryAdapter = new HistoryAdapter(response.body().getBookings(), getApplicationContext());
                        mRidesList.setAdapter(mHistoryAdapter);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else if (response != null) {
                        // The server's error text from the body is preferred; with no body a
                        // generic connection error is shown instead.
                        if (response.body() != null) {
                            Toast.makeText(getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Call<History> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void refresh() {
        if (mDravotroApi != null) {
            Call<History> call = mDravotroApi.userHistory();
            call.enqueue(new Callback<History>() {
                @Override
                public void onResponse(Call<History> call, Response<History> response) {
                    // As in acquireData, this checks the success flag inside the response body; a
                    // missing body or false flag leaves the list unchanged.
                    if (response.body() != null && response.body().isSuccessful()) {
                        // An existing adapter is updated in place; otherwise the first list is
                        // built here just as acquireData would build it.
                        if (mHistoryAdapter != null) {
                            mHistoryAdapter.updateData(response.body().getBookings());
                        } else {
                            mHistoryAdapter = new HistoryAdapter(response.body().getBookings(), getApplicationContext());
                            mRidesList.setAdapter(mHistoryAdapter);
                        }
                    }
                    // The spinner is cleared on every response, whether or not the data was used.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<History> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }



    private void setupApi() {

        // The client is built once per activity instance and reused by every later load.
        if (mDravotroApi == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Headers carry the session cookie, so only request lines are logged.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Interceptors run in the order they are added, so the logging interceptor sees the
            // request after the cookie has been attached.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            okhttp3.Response response;

                            // mSessionId is read each time a request runs, not when the client is
                            // built.
                            if (mSessionId != null && !mSessionId.isEmpty()) {
                                Request request = chain.request().newBuilder().addHeader("Cookie", "ci_sessions=" + mSessionId).build();
                                response = chain.proceed(request);
                            } else {
                                response = chain.proceed(chain.request());
                            }

                            return response;
                        }
                    })
                    .addInterceptor(interceptor)
                    .build();

            // The base URL comes from the App object's getHost, and Gson turns response JSON into
            // History objects.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(((App) getApplication()).getHost())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            mDravotroApi = retrofit.create(DravotroApiInterface.class);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it plays the same closing
            // transition as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Enables the up button in the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Backs the rides list: owns the booking list, a position-to-separator map worked out for each
     * list it is given, and the typeface applied to the cost field.
     */
    private class HistoryAdapter extends BaseAdapter {

        private List<History.Booking> bookings;
        private Context context;
        /**
         * Maps a row position to separator text; a row shows a separator only when its position is
         * a key here.
         */
        private HashMap<Integer, String> headers;
        private Typeface font;

        HistoryAdapter(List<History.Booking> bookings, Context context) {
            this.context = context;
            font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            setBookings(bookings);
        }

        /** Takes the list as the rows, sorted, and works out which rows carry a separator. */
        private void setBookings(List<History.Booking> bookings) {
            this.bookings = bookings;
            String[] headersText = getResources().getStringArray(R.array.history_separators);
            int[] headersValues = getResources().getIntArray(R.array.history_separators_values);
            headers = new HashMap<>();

            // Sorts the passed list in place, so the caller's list is reordered too; with ids 5
            // and 9, 9 - 5 is positive and 9 comes first.
            Collections.sort(bookings, new Comparator<History.Booking>() {
                @Override
                public int compare(History.Booking o1, History.Booking o2) {
                    return o2.getId() - o1.getId();
                }
            });

            // For each separator i the range is headersValues[i] inclusive to headersValues[i + 1]
            // exclusive, in days, and only the first row in sorted order that falls in it gets the
            // text; if the values were 0 and 7 and rows were 10, 5 and 2 days old, row 1 would
            // carry the first separator.
            for (int i = 0; i < headersText.length; i ++) {

                int min = headersValues[i];
                int max = headersValues[i + 1];

                for (int j = 0; j < bookings.size(); j++) {
                    long k = bookingTimeAgo(bookings.get(j));
                    if (k >= min && k < max) {
                        headers.put(j, headersText[i]);
                        break;
                    }
                }
            }
        }

        /**
         * Returns whole days since the booking began, truncated toward zero: 3 days and 12 hours
         * gives 3. A null or unparseable begin returns 0, putting that row in whichever range
         * includes zero.
         */
        private long bookingTimeAgo(History.Booking booking) {
            SimpleDateFormat startSdf = new SimpleDateFormat(Utils.DATEFORMAT, Locale.ROOT);
            Date bookingStart;
            long daysAgo = 0;

            try {
                bookingStart = startSdf.parse(booking.getBegin());
            } catch (Exception e) {
                return daysAgo;
            }

            Calendar calendar = Calendar.getInstance();
            daysAgo = TimeUnit.DAYS.convert(calendar.getTimeInMillis() - bookingStart.getTime(), TimeUnit.MILLISECONDS);

            return daysAgo;
        }

        @Override
        public int getCount() {
            return bookings.size();
        }

        @Override
        public History.Booking getItem(int i) {
            return bookings.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the item id; the booking's real id comes from getBookingId.
            return i;
        }

        int getBookingId(int i) {
            return bookings.get(i).getId();
        }

        /**
         * Swaps in the new list, sorted and with its separators worked out again, and redraws.
         */
        void updateData(List<History.Booking> bookings) {
            setBookings(bookings);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View recycleView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A recycled row brings its holder in the tag; a new row is inflated, its views are
            // looked up once and the cost font is set once.
            if (recycleView != null) {
                viewHolder = (ViewHolder) recycleView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                recycleView = inflater.inflate(R.layout.history_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.rideStartTime = recycleView.findViewById(R.id.ride_start_time);
                viewHolder.rideEndTime = recycleView.findViewById(R.id.ride_end_time);
                viewHolder.rideLength = recycleView.findViewById(R.id.ride_length);
                viewHolder.rideCost = recycleView.findViewById(R.id.ride_cost);
                viewHolder.separator = recycleView.findViewById(R.id.separator);
                viewHolder.separatorText = recycleView.findViewById(R.id.separator_text);

                viewHolder.rideCost.setTypeface(font);

                recycleView.setTag(viewHolder);
            }

            Date start = getDate(getItem(position).getBegin());
            if (start != null) {
                viewHolder.rideStartTime.setText(DateFormat.format("dd.MM.yy HH:mm", start));
            }
            Date end = getDate(getItem(position).getEnd());
            if (end != null) {
                viewHolder.rideEndTime.setText(DateFormat.format("dd.MM.yy HH:mm", end));
            }
            // With both times present, the duration is the millisecond difference passed to
            // Utils.getDurationBreakdown, and the cost gets the ok icon.
            if (start != null && end != null) {
                long timeDiff = end.getTime() - start.getTime();
                String length = Utils.getDurationBreakdown(timeDiff);
                viewHolder.rideLength.setText(length);

                viewHolder.rideCost.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_ride_ok, 0);
            } else {
                // Without both times the row is shown as cancelled: the start and end fields are
                // overwritten with the created and cancel times, or cleared so that text left in a
                // recycled row does not remain.
                viewHolder.rideLength.setText(R.string.ride_cancelled);

                viewHolder.rideCost.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_ride_error, 0);

                Date created = getDate(getItem(position).getCreated());
                if (created != null) {
                    viewHolder.rideStartTime.setText(DateFormat.format("dd.MM.yy HH:mm", created));
                } else {
                    viewHolder.rideStartTime.setText("");
                }

                Date canceled = getDate(getItem(position).getCancel());
                if (canceled != null) {
                    viewHolder.rideEndTime.setText(DateFormat.format("dd.MM.yy HH:mm", canceled));
                } else {
                    viewHolder.rideEndTime.setText("");
                }
            }

            // A missing total is shown as "0" through the same currency format.
            if (getItem(position).getTotal() != null) {
                viewHolder.rideCost.setText(String.format(getString(R.string.currency), getItem(position).getTotal()));
            } else {
                viewHolder.rideCost.setText(String.format(getString(R.string.currency), "0"));
            }

            // The separator is hidden explicitly because a recycled row may still be showing one.
            if (headers.containsKey(position)) {
                viewHolder.separator.setVisibility(View.VISIBLE);
                viewHolder.separatorText.setText(headers.get(position));
            } else {
                viewHolder.separator.setVisibility(View.GONE);
            }

            return recycleView;
        }

        /**
         * Parses the same pattern as bookingTimeAgo in Locale.ROOT with a new formatter on each
         * call; null input makes parse throw, which is caught here like a format error and yields
         * null.
         */
        private Date getDate(String strDate) {
            SimpleDateFormat startSdf = new SimpleDateFormat(Utils.DATEFORMAT, Locale.ROOT);

            Date start = null;

            try {
                start = startSdf.parse(strDate);
            } catch (Exception e) {
                // missing or unparseable dates yield null
            }

            return start;
        }

        private class ViewHolder {
            TextView rideStartTime;
            TextView rideEndTime;
            TextView rideLength;
            TextView rideCost;
            View separator;
            TextView separatorText;
        }
    }
}
