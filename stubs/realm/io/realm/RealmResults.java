/* Stand-in for the Realm library (see Realm): a query's matches, read when the query ran. */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    /** first */
    public E a() {
        return get(0);
    }

    /** deleteAllFromRealm */
    public boolean c() {
        synchronized (Realm.LOCK) {
            for (E row : this) {
                Realm.rows(row.getClass()).remove(row);
            }
        }
        // Unlike Realm, whose live results are empty after deleting, this list keeps the deleted
        // rows, and no write transaction is required here.
        return !isEmpty();
    }
}
