/* Stand-in for the Realm library (see Realm): the models' base class. */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * An unstored object is silently ignored, unlike Realm, which throws IllegalStateException.
     */
    public final void deleteFromRealm() {
        synchronized (Realm.LOCK) {
            Realm.rows(getClass()).remove(this);
        }
    }

    public final boolean isLoaded() {
        synchronized (Realm.LOCK) {
            return Realm.rows(getClass()).contains(this);
        }
    }
}
