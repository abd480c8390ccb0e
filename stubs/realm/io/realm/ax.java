/* Stand-in for the Realm library (see Realm): a transaction's error callback. */
package io.realm;

public interface ax {
    void a(Throwable error);
}
