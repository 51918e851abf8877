/*
 * Records app events with time and location in the default Realm database, and bundles them with
 * device and app details into one Gson JSON string. collectData reads every stored event and the
 * four device details, and clearEvents deletes all events as a separate call. Each device detail
 * is computed once and stored in the preferences file SharedHelper uses, then read from there
 * afterwards. For that reason SharedHelper.INSTANCE.init must have run first.
 */
package ru.dravotro.share.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.jaredrummler.android.device.DeviceName;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import ru.dravotro.share.AppEvent;
import ru.dravotro.share.BuildConfig;

public class Telemetry {


    /**
     * Preference keys for the cached device details; they share the file with SharedHelper's own
     * keys.
     */
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_MODEL = "device_model";
    private static final String DEVICE_OS_VERSION = "device_os_version";
    private static final String APP_VERSION = "app_version";

    public static void clearEvents(){
        Realm rm = Realm.getDefaultInstance();
        RealmResults<AppEvent> realmEvents = rm.where(AppEvent.class).findAll();
        // Deleting Realm objects needs an open write transaction, begun after the query and
        // committed before close.
        rm.beginTransaction();
        realmEvents.deleteAllFromRealm();
        rm.commitTransaction();
        rm.close();
    }
    public static String collectData(Context context){
        Realm rm = Realm.getDefaultInstance();
        RealmResults<AppEvent> realmEvents = rm.where(AppEvent.class).findAll();
        // copyFromRealm gives detached copies, so the list stays readable after rm.close, which
        // the Realm-backed results would not.
        ArrayList<AppEvent> events  = new ArrayList<>(rm.copyFromRealm(realmEvents));
        rm.close();
        DataObject data = new DataObject(getDeviceId(context), getDeviceSystemVersion(context), getDeviceModel(context), getAppVersion(context), events);
        // Gson names the JSON fields after DataObject's fields, such as uniqueId and events.
        return new Gson().toJson(data);
    }

    public static void recordEvent(int status, Double lat, Double lng, boolean isSession){
        AppEvent event = new AppEvent();
        event.setStatus(status);
        // Time is epoch milliseconds held as a Double; for example, 1500 ms after the epoch is
        // stored as 1500.0.
        event.setTime(Double.valueOf(Calendar.getInstance().getTimeInMillis()));
        event.setLat(lat);
        event.setLng(lng);
        event.setSession(isSession);
        Realm rm = Realm.getDefaultInstance();
        rm.beginTransaction();
        // copyToRealm stores a managed copy while event itself stays unmanaged, and the commit
        // must come before close.
        rm.copyToRealm(event);
        rm.commitTransaction();
        rm.close();
    }
    /**
     * Tries Build.SERIAL (unless it reads "unknown", as it does for apps from Android 8), then
     * ANDROID_ID, then a random UUID prefixed with "RANDUUID". A newly generated UUID differs on
     * every run in which it is generated.
     */
    public static String getDeviceId(Context context){
        // Null means nothing is cached yet; once any branch below stores an id, later calls return
        // that id unchanged.
        String result = SharedHelper.INSTANCE.getString(DEVICE_ID);
        if(result==null){
            // Opening the file by SHARED_NAME reaches the same preferences SharedHelper reads, so
            // the value written here is found by the getString above on the next call.
            SharedPreferences prefs = context.getSharedPreferences(SharedHelper.SHARED_NAME, Context.MODE_PRIVATE);

            if(Build.SERIAL!=null && !Build.SERIAL.equals(Build.UNKNOWN)){
                result = Build.SERIAL;
                prefs.edit().putString(DEVICE_ID, result).apply();
            } else {
                result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if(result!=null){
                    prefs.edit().putString(DEVICE_ID, result).apply();
                } else {
                    // Stored right away so that the random id, once made, is reused on later
                    // calls.
                    result = "RANDUUID"+ UUID.randomUUID().toString();
                    prefs.edit().putString(DEVICE_ID, result).apply();
                }
            }
        }
        return result;
    }

    public static String getDeviceModel(Context context){
        String result = SharedHelper.INSTANCE.getString(DEVICE_MODEL);
        if(result==null){
            SharedPreferences prefs = context.getSharedPreferences(SharedHelper.SHARED_NAME, Context.MODE_PRIVATE);

            // A null name falls back to "UNKNOWN", which is cached as well.
            result = DeviceName.getDeviceName();
            if(result!=null){
                prefs.edit().putString(DEVICE_MODEL, result).apply();
            } else {
                result = "UNKNOWN";
                prefs.edit().putString(DEVICE_MODEL, result).apply();

            }
        }
        return result;
    }
    public static String getDeviceSystemVersion(Context context){
        String result = SharedHelper.INSTANCE.getString(DEVICE_OS_VERSION);
        if(result==null){
            SharedPreferences prefs = context.getSharedPreferences(SharedHelper.SHARED_NAME, Context.MODE_PRIVATE);
            if(Build.VERSION.RELEASE!=null){
                result = Build.VERSION.RELEASE;
                prefs.edit().putString(DEVICE_OS_VERSION, result).apply();
            } else {
                result = "UNKNOWN";
                prefs.edit().putString(DEVICE_OS_VERSION, result).apply();
            }
        }
        return result;
    }
    public static String getAppVersion(Context context){
        String result = SharedHelper.INSTANCE.getString(APP_VERSION);
        if(result==null){
            SharedPreferences prefs = context.getSharedPreferences(SharedHelper.SHARED_NAME, Context.MODE_PRIVATE);
            // The version is read once; after it is stored, later calls return the stored string
            // without checking BuildConfig again.
            if(BuildConfig.VERSION_NAME!=null){
                result = BuildConfig.VERSION_NAME;
                prefs.edit().putString(APP_VERSION, result).apply();
            } else {
                result = "UNKNOWN";
                prefs.edit().putString(APP_VERSION, result).apply();
            }
        }
        return result;
    }

    public static class DataObject{
        /**
         * These fields exist to be serialized by Gson in collectData; none has a getter.
         */
        private String uniqueId;
        private String systemVersion;
        private String phoneModel;
        private String appVersion;
        private List<AppEvent> events;

        public DataObject(String uniqueId, String systemVersion, String phoneModel, String appVersion, List<AppEvent> events){
            this.uniqueId   = uniqueId;
            this.systemVersion  = systemVersion;
            this.phoneModel     = phoneModel;
            this.appVersion       = appVersion;
            this.events = events;
        }
    }
}
