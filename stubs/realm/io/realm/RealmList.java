/* Stand-in for the Realm library (see Realm): a list field of a model. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public boolean a(E object) {
        return add(object);
    }
}
