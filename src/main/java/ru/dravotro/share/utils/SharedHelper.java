/*
 * Stores and reads app settings in one private SharedPreferences file through a single enum
 * instance: strings and booleans directly, and objects as Gson JSON text under a key. init must
 * run first, because the other methods use the preferences handle it sets. Writes go through
 * apply, so the in-memory values change at once and reach disk later.
 */
package ru.dravotro.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ru.dravotro.share.api.AppInfoAns;

public enum SharedHelper {
    INSTANCE;

    static final String SHARED_NAME = "insite_shared_pref";
    private static final String SESSION = "session";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String LOCAL_TOKEN = "LOCAL_TOKEN";
    public static final String SMS_AUTH = "SMS_AUTH";
    public static final String CONFIG_OBJECT = "CONFIG_OBJECT";
    public static final String USER_OBJECT = "USER_OBJECT";
    public static final String CURRENT_CONTEXT = "CURRENT_CONTEXT";
    public static final String NETWORK_APP_INFO = "NETWORK_APP_INFO";
    public static final String AUTO_RENT = "auto_rent";
    /**
     * Set by init; no method here reads it.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced by a fresh edit on each write, so no editor stays open between calls.
     */
    private SharedPreferences.Editor editor;

    public void saveSession(String session) {
        editor = sharedPreferences.edit();
        editor.putString(SESSION, session);
        editor.apply();
    }

    public void saveAutoRent(int b) {
        editor = sharedPreferences.edit();
        // Only 1 is saved as true; 0, 2 or -1 all save false.
        editor.putBoolean(AUTO_RENT, b == 1);
        editor.apply();
    }


    public void saveFireBaseToken(String token) {
        editor = sharedPreferences.edit();
        editor.putString(FIREBASE_TOKEN, token);
        editor.apply();
    }

    /**
     * Backs save(String, boolean), the public way to set a flag under any key.
     */
    private void saveVar(String key, boolean value) {
        editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public void saveLocalToken(String token) {
        editor = sharedPreferences.edit();
        editor.putString(LOCAL_TOKEN, token);
        editor.apply();
    }

    /**
     * Reads back the user object saved under USER_OBJECT, as getCurrentContext does for its key; a
     * class itself can't be stored as JSON.
     */
    public <T> T saveObject(Class<T> classOfT) {

        return getObject(USER_OBJECT, classOfT);
    }

    public boolean getBool(String val) {
        return sharedPreferences.getBoolean(val, false);
    }

    public String getString(String val) {
        // A missing key gives null, which Telemetry's getters use to tell when to compute and
        // store a value.
        return sharedPreferences.getString(val, null);
    }

    public <T> T getCurrentContext(Class<T> classOfT) {
        return getObject(CURRENT_CONTEXT, classOfT);
    }

    public AppInfoAns getAppInfo() {
        return getObject(CONFIG_OBJECT, AppInfoAns.class);
    }

    public Boolean isAutoRent() {
        return sharedPreferences.getBoolean(AUTO_RENT, false);
    }


    private <T> T getObject(String key, Class<T> classOfT) {

        // A missing key gives "", which Gson turns into null, so callers get null rather than an
        // exception when nothing was saved.
        String json = sharedPreferences.getString(key, "");
        return new Gson().fromJson(json, classOfT);
    }

    private void saveObject(String key, Object objToSave) {
        editor = sharedPreferences.edit();
        // Reading this JSON back needs the same class passed to getObject.
        String json = new Gson().toJson(objToSave);
        editor.putString(key, json);
        editor.apply();
    }


    public void init(Context context){
        // Must run before any other call; until then sharedPreferences is null and the other
        // methods throw a NullPointerException.
        this.sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }
    public void remove(String key) {
        editor = sharedPreferences.edit();
        editor.remove(key).apply();
    }
    public void save(String parName, boolean b){
        saveVar(parName, b);
    }
    public void save(String parName, Object b){
        saveObject(parName, b);
    }
    /**
     * Unlike getString, a missing session yields "" rather than null.
     */
    public String getSession() {
        return sharedPreferences.getString(SESSION, "");
    }
}
