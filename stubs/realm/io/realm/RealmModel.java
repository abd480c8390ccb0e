/* Stand-in for the Realm library (see Realm): what the store keeps. */
package io.realm;

public interface RealmModel {
}
