/*
 * Static helpers shared across the app: UTC timestamps in the yyyy-MM-dd HH:mm:ss pattern,
 * duration text built from string resources read through App.mResources, bitmap downscaling and
 * PNG saving, and drawing zone shapes on a Google Map. Zone drawing goes from the list or
 * single-polygon entry points into addCircle or addPolygon, which pick colours from the zone state
 * unless explicit colours are passed. The only mutable shared state is the lazily loaded typeface.
 * Other helpers end an activity with a result, swap fragments onto the back stack and ask for
 * camera and storage permissions.
 */
package ru.dravotro.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.dravotro.share.api.ZoneInfo;

import timber.log.Timber;

public class Utils {

    private static final String TAG = "UTILS >> ";
    /**
     * The pattern has no zone field, so each formatter sets its own zone; stringDateToDate and
     * getUTCdatetimeAsString use UTC, while getDate uses the formatter's default zone.
     */
    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Loaded once by setFont and then kept for the life of the process.
     */
    private static Typeface font;

    /**
     * Formats now and parses it back, so the result is the current instant cut to whole seconds;
     * both steps use UTC, so the instant itself is not shifted.
     */
    public static Date getUTCdatetimeAsDate() {
        return stringDateToDate(getUTCdatetimeAsString());
    }

    public static String getUTCdatetimeAsString() {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns null when the text does not match the pattern; the parse error is only printed.
     */
    public static Date stringDateToDate(String strDate) {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
        // The text is UTC, as getUTCdatetimeAsString writes it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            dateToReturn = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Picks one of three word forms from the last two digits: 11 to 19 use form 2, otherwise a
     * last digit of 1 uses form 0, 2 to 4 use form 1, and the rest use form 2. For example,
     * 93,720,000 ms is 1 day, leaving 7,320,000 ms, which is 2 hours, leaving 120,000 ms, which is
     * 2 minutes, giving forms 0, 1 and 1. Seconds are dropped.
     */
    public static String getDurationBreakdown(long millis) {
        if(millis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

        StringBuilder sb = new StringBuilder(64);

        String[] duration_days = App.mResources.getStringArray(R.array.duration_days);
        String[] duration_hours = App.mResources.getStringArray(R.array.duration_hours);
        String[] duration_minutes = App.mResources.getStringArray(R.array.duration_minutes);

        // Any duration under one minute, zero included, is shown as 1 minute rather than an empty
        // string.
        if (days == 0 && hours == 0 && minutes == 0)
            minutes = 1;

        if (days > 0) {
            sb.append(days);
            // The cast binds before the modulo, so 21 gives form 0, 12 gives 0 from the ternary
            // and then the default form, and 23 gives form 1.
            switch ((int) days % 100 / 10 == 1 ? 0 : (int) days % 10) {
                case 1:
                    sb.append (" " + duration_days[0] + " ");
                    break;
                case 2:
                case 3:
                case 4:
                    sb.append (" " + duration_days[1] + " ");
                    break;
                default:
                    sb.append (" " + duration_days[2] + " ");
            }
        }
        if (hours > 0) {
            sb.append(hours);
            switch ((int) hours % 100 / 10 == 1 ? 0 : (int) hours % 10) {
                case 1:
                    sb.append (" " + duration_hours[0] + " ");
                    break;
                case 2:
                case 3:
                case 4:
                    sb.append (" " + duration_hours[1] + " ");
                    break;
                default:
                    sb.append (" " + duration_hours[2] + " ");

            }
        }
        if (minutes > 0) {
            sb.append(minutes);
            switch ((int) minutes % 100 / 10 == 1 ? 0 : (int) minutes % 10) {
                case 1:
                    sb.append (" " + duration_minutes[0]);
                    break;
                case 2:
                case 3:
                case 4:
                    sb.append (" " + duration_minutes[1]);
                    break;
                default:
                    sb.append (" " + duration_minutes[2]);
            }
        }

        return(sb.toString());
    }

    /**
     * Builds a clock-style string: 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, giving
     * "1:02:05". Below an hour the result is only "mm:ss", and a negative input gives an empty
     * string.
     */
    static String getDuration(long millis) {
        Timber.d("getDuration() called with: millis = [" + millis + "]");
        if(millis < 0) return "";
        long minutes, seconds, hours, days;
        days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        StringBuilder sb = new StringBuilder(64);
        if (days > 0) {
            sb.append(days);
            // The day count and the resource text are appended with no separator added here, and
            // the hour part follows directly.
            sb.append(App.mResources.getString(R.string.duration_day));
        }
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        sb.append(String.format("%02d", minutes));
        sb.append(":");
        sb.append(String.format("%02d", seconds));

        return (sb.toString());
    }

    /**
     * Unlike stringDateToDate, no zone is set, so the text is read in the default time zone. Any
     * parse failure returns null.
     */
    static Date getDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT, Locale.ROOT);
        Date result = null;
        try {
            result = format.parse(strDate);
        } catch (Exception e) { }
        return result;
    }

    /**
     * Two passes over the file: the first only reads the image size, and the second decodes with a
     * power-of-two sample size. Returns null if the file cannot be read.
     */
    public static Bitmap decodeFile(File f){
        Bitmap b = null;

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        try {

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            //The new size we want to scale to
            final int REQUIRED_SIZE = 300;

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The scale doubles only while both halved sides stay at least 300 px. For 1200x900,
            // scale 1 gives 600 and 450, so it becomes 2; then 300 passes but 225 fails, so the
            // image decodes at 600x450.
            while (o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass has already read through and closed
            // the first one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (IOException e) {}
        return b;
    }

    /**
     * Failures are printed and swallowed, so the caller cannot tell whether the file was written.
     */
    public static void saveFile(Bitmap bitmap, String path)  {
        Log.d(TAG, "saveFile() called with: bitmap = [" + bitmap + "], path = [" + path + "]");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without a map. With a fill of -1 the stroke argument is ignored and colours
     * come from the type: 0 uses the forbidden colours and 1 the granted colours. Any other type
     * leaves the options' default colours. Because -1 is opaque white as a colour int, that exact
     * fill cannot be asked for explicitly.
     */
    public static Polygon addPolygon(Context context, GoogleMap mMap, int type, List<LatLng> points, @ColorInt int color_fill, @ColorInt int color_stroke) {
        if (mMap == null)
            return null;

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(points);

        polygonOptions.strokeWidth(5);

        // a fill colour of -1 selects the default colours for the zone type
        if (color_fill == -1) {
            if (type == 0) {
                polygonOptions.fillColor(ContextCompat.getColor(context, R.color.polyFillForbidden));
                polygonOptions.strokeColor(ContextCompat.getColor(context, R.color.polyStrokeForbidden));
            } else if (type == 1) {
                polygonOptions.fillColor(ContextCompat.getColor(context, R.color.polyFillGranted));
                polygonOptions.strokeColor(ContextCompat.getColor(context, R.color.polyStrokeGranted));
            }
        } else {
            polygonOptions.fillColor(color_fill);
            polygonOptions.strokeColor(color_stroke);
        }

        return mMap.addPolygon(polygonOptions);
    }

    /**
     * Same colour rules as addPolygon, except that type 1 uses the park_allowed colours. The
     * radius is in metres, as CircleOptions expects.
     */
    public static Circle addCircle(Context context, GoogleMap mMap, int type, LatLng center, float radius, @ColorInt int color_fill, @ColorInt int color_stroke) {
        if (mMap == null)
            return null;

        CircleOptions circle = new CircleOptions();
        circle.center(center);
        circle.radius(radius);
        circle.strokeWidth(5);

        if (color_fill == -1) {
            if (type == 0) {
                circle.fillColor(ContextCompat.getColor(context, R.color.polyFillForbidden));
                circle.strokeColor(ContextCompat.getColor(context, R.color.polyStrokeForbidden));
            } else if (type == 1) {
                circle.fillColor(ContextCompat.getColor(context, R.color.park_allowed_fill));
                circle.strokeColor(ContextCompat.getColor(context, R.color.park_allowed_stroke));
            }
        } else {
            circle.fillColor(color_fill);
            circle.strokeColor(color_stroke);
        }

        return mMap.addCircle(circle);
    }

    /**
     * The zone state is passed as the type, so with -1 colours it picks forbidden or allowed
     * colours. Zones without a polygon, and shape types other than "circle" or "poly", draw
     * nothing, and the returned shapes are not kept.
     */
    public static void drawZone(Context context, GoogleMap mMap, List<ZoneInfo.Zone> currentZone) {
        for (ZoneInfo.Zone aZone : currentZone) {
            if (aZone.getPolygon() == null)
                continue;

            if (aZone.getPolygon().getType().equals("circle")) {
                Utils.addCircle(context, mMap, aZone.getState(), aZone.getPolygon().getCenter(), aZone.getPolygon().getRadius(), -1, -1);
            }

            if (aZone.getPolygon().getType().equals("poly")) {
                Utils.addPolygon(context, mMap, aZone.getState(), aZone.getPolygon().getPoints(), -1, -1);
            }
        }
    }

    /**
     * The type is fixed at 1, so it only matters when color_fill is -1, which falls back to the
     * allowed colours.
     */
    public static void drawZones(Context context, GoogleMap mMap, ZoneInfo.Polygon poly, @ColorInt int color_fill, @ColorInt int color_stroke) {
        if (poly == null)
            return;

        if (poly.getType().equals("circle")) {
            addCircle(context, mMap, 1, poly.getCenter(), poly.getRadius(), color_fill, color_stroke);
        }

        if (poly.getType().equals("poly")) {
            addPolygon(context, mMap, 1, poly.getPoints(), color_fill, color_stroke);
        }
    }

    /**
     * Only the first call creates the typeface; later calls reuse the cached one.
     */
    public static void setFont(Context context, TextView textView) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/dravotro.ttf");
        }
    }

    /**
     * Like drawZone, but the given colours are used for every zone unless color_fill is -1.
     */
    public static void drawZones(Context context, GoogleMap mMap, List<ZoneInfo.Zone> currentZone, @ColorInt int color_fill, @ColorInt int color_stroke) {
        for (ZoneInfo.Zone aZone : currentZone) {
            if (aZone.getPolygon() == null)
                continue;

            if (aZone.getPolygon().getType().equals("circle")) {
                Utils.addCircle(context, mMap, aZone.getState(), aZone.getPolygon().getCenter(), aZone.getPolygon().getRadius(), color_fill, color_stroke);
            }

            if (aZone.getPolygon().getType().equals("poly")) {
                Utils.addPolygon(context, mMap, aZone.getState(), aZone.getPolygon().getPoints(), color_fill, color_stroke);
            }
        }
    }

    public static Bitmap getTintDrawable(Context context, int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // Wrapping and mutating give this drawable its own state, so the accent tint does not
        // spread to other users of the same resource.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, R.color.colorAccent));

        Canvas canvas = new Canvas();
        // The icon is drawn into a fixed 50x50 pixel ARGB bitmap whatever its own size.
        Bitmap bitmap = Bitmap.createBitmap(50,50, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, 50, 50);

        drawable.draw(canvas);

        return bitmap;
    }

    public static void changeFragment(FragmentManager fragmentManager, @IdRes int frameId, Fragment newFragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(frameId, newFragment);
        // Adding to the back stack lets Back return to the fragment that was replaced. The commit
        // is scheduled, not run at once.
        transaction.addToBackStack("");
        transaction.commit();

    }

    /**
     * The context must be an Activity, or the casts below throw ClassCastException. Login and
     * password are stored under "user_login" and "user_password", each in its own apply.
     */
    public static void saveAndExit(Context context, String sessionId, String login, String pass) {
        Timber.d( "saveAndExit() called with: context = [" + context + "], sessionId = [" + sessionId + "], login = [" + login + "]");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sPref.edit().putString("user_login", login).apply();
        sPref.edit().putString("user_password", pass).apply();

        Intent i = new Intent();
        // The caller gets the session under "key_session_id" in a new intent with no other extras.
        i.putExtra("key_session_id", sessionId);
        ((Activity) context).setResult(Activity.RESULT_OK, i);
        ((Activity) context).finish();
    }

    /**
     * Unlike saveAndExit, the result is the activity's own launching intent, so its original
     * extras come back along with "code" and "sessionId".
     */
    public static void saveAndExit2(Context context, String sessionId, String login, String pass, int code) {
        Timber.d( "saveAndExit2() called with: context = [" + context + "], sessionId = [" + sessionId + "], login = [" + login + "], code = [" + code + "]");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sPref.edit().putString("user_login", login).apply();
        sPref.edit().putString("user_password", pass).apply();

        Intent i = ((Activity) context).getIntent();
        i.putExtra("code", code);
        i.putExtra("sessionId", sessionId);
        ((Activity) context).setResult(Activity.RESULT_OK, i);
        ((Activity) context).finish();
    }

    /**
     * The outcome goes to the listener once the user has answered the camera and storage requests.
     */
    public static void checkPermission(Context activity, PermissionListener permissionlistener) {
        TedPermission.with(activity)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

}
