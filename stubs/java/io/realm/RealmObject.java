/**
 * Stand-in for Realm's RealmObject (Realm ships native libraries with no JVM build): the base of
 * stored model classes. It holds no fields, so Gson serializes a model's own fields only.
 */
package io.realm;

public abstract class RealmObject {
}
