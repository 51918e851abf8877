/**
 * Stand-in for the interface Realm's annotation processor generates for ru.dravotro.share.AppEvent
 * (Realm ships native libraries with no JVM build): the field accessors AppEvent implements.
 */
package io.realm;

public interface ru_dravotro_share_AppEventRealmProxyInterface {
    Double realmGet$time();

    void realmSet$time(Double time);

    Double realmGet$lat();

    void realmSet$lat(Double lat);

    Double realmGet$lng();

    void realmSet$lng(Double lng);

    int realmGet$status();

    void realmSet$status(int status);

    boolean realmGet$session();

    void realmSet$session(boolean session);
}
