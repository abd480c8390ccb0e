/* Stand-in for the Realm library (see Realm): a transaction's success callback. */
package io.realm;

public interface ay {
    void a();
}
