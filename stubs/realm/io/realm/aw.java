/* Stand-in for the Realm library (see Realm): a transaction. */
package io.realm;

public interface aw {
    void a(Realm realm);
}
