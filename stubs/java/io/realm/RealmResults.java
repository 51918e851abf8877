/**
 * Stand-in for Realm's RealmResults (Realm ships native libraries with no JVM build): a live view
 * of the stored objects of one class, so it always shows what is stored now.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    @Override
    public E get(int index) {
        return realm.table(clazz).get(index);
    }

    @Override
    public int size() {
        return realm.table(clazz).size();
    }

    /**
     * Deletes every object in these results; throws IllegalStateException outside a transaction.
     */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> table = realm.table(clazz);
        boolean any = !table.isEmpty();
        table.clear();
        return any;
    }
}
