/**
 * Stand-in for Realm's RealmObjectProxy (Realm ships native libraries with no JVM build): the mark
 * of a database-backed proxy. The in-memory Realm stand-in makes no proxies, so no class
 * implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
