/**
 * Stand-in for Realm's Realm (Realm ships native libraries with no JVM build): a small in-memory
 * store. init starts an empty store, which lasts for the run of the app; getDefaultInstance gives
 * it. Writes (copyToRealm, RealmResults.deleteAllFromRealm) need an open transaction, as in Realm,
 * and throw IllegalStateException outside one. Objects are stored and given back as copies, made
 * by copying their declared fields.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;
    private final Map<Class<?>, List<?>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Realm.init(Context) was not called");
        }
        return defaultInstance;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** The in-memory store holds nothing native to release; it lasts for the run of the app. */
    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        E stored = copyOf(object);
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        table(clazz).add(stored);
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyOf(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        return (List<E>) tables.computeIfAbsent(clazz, c -> new ArrayList<E>());
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("write outside a transaction");
        }
    }

    private static <E> E copyOf(E object) {
        try {
            @SuppressWarnings("unchecked")
            Class<E> clazz = (Class<E>) object.getClass();
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
