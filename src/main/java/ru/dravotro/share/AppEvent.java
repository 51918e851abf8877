/*
 * Realm model for one recorded event: a time, a latitude/longitude pair, an int status and a
 * session flag. Every public getter and setter goes through the realmGet$/realmSet$ accessors. In
 * this class those accessors just read or write the fields, while a Realm proxy subclass can
 * override them to use the database.
 */
package ru.dravotro.share;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_dravotro_share_AppEventRealmProxyInterface;

public class AppEvent extends RealmObject implements ru_dravotro_share_AppEventRealmProxyInterface {
  private Double time;
  private Double lat;
  private Double lng;
  private int status;
  private boolean session;
  /**
   * When the instance is a Realm proxy, its object context is injected first. The default writes
   * below (null time and position, status 0, session false) therefore go through a working proxy.
   */
  public AppEvent() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$time(null);
    realmSet$lat(null);
    realmSet$lng(null);
    realmSet$status(0);
    realmSet$session(false);
  }

  public Double getTime() {
    return realmGet$time();
  }

  public void setTime(Double time) {
    realmSet$time(time);
  }

  public Double getLat() {
    return realmGet$lat();
  }

  public void setLat(Double lat) {
    realmSet$lat(lat);
  }

  public Double getLng() {
    return realmGet$lng();
  }

  public void setLng(Double lng) {
    realmSet$lng(lng);
  }

  public int getStatus() {
    return realmGet$status();
  }

  public void setStatus(int status) {
    realmSet$status(status);
  }

  public boolean isSession() {
    return realmGet$session();
  }

  public void setSession(boolean session) {
    realmSet$session(session);
  }

  @Override public Double realmGet$lat() {
    return lat;
  }

  @Override public Double realmGet$lng() {
    return lng;
  }

  @Override public boolean realmGet$session() {
    return session;
  }

  @Override public int realmGet$status() {
    return status;
  }

  @Override public Double realmGet$time() {
    return time;
  }

  @Override public void realmSet$lat(Double lat) {
    this.lat = lat;
  }

  @Override public void realmSet$lng(Double lng) {
    this.lng = lng;
  }

  @Override public void realmSet$session(boolean session) {
    this.session = session;
  }

  @Override public void realmSet$status(int status) {
    this.status = status;
  }

  @Override public void realmSet$time(Double time) {
    this.time = time;
  }
}
