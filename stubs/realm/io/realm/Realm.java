/*
 * Stand-in for the Realm database library, whose native code cannot run on this JVM: one
 * in-memory store per process, shared by every instance, written from the app's calls.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    static final Object LOCK = new Object();
    static final Map<Class<?>, List<RealmModel>> STORE = new LinkedHashMap<>();

    private boolean closed;

    /**
     * Each call gives a separate instance over the one shared store, so closing one leaves others
     * usable, unlike Realm, which hands back the thread's cached, reference-counted instance.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return new RealmQuery<>(type);
    }

    public <E extends RealmModel> RealmQuery<E> a(Class<E> type) {
        return where(type);
    }

    /** Runs the transaction at once on the calling thread. */
    public void a(aw transaction) {
        synchronized (LOCK) {
            transaction.a(this);
        }
    }

    public void b(aw transaction) {
        a(transaction);
    }

    /** Runs the transaction at once, then posts its outcome to the main looper. */
    public void executeTransactionAsync(aw transaction, ay onSuccess, ax onError) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            a(transaction);
        } catch (RuntimeException e) {
            main.post(() -> onError.a(e));
            return;
        }
        main.post(onSuccess::a);
    }

    public void a(aw transaction, ay onSuccess, ax onError) {
        executeTransactionAsync(transaction, onSuccess, onError);
    }

    /** copyToRealmOrUpdate: an object with the id of a stored one updates it. */
    public RealmModel b(RealmModel object) {
        // A new object is kept as the stored row itself, so later setters on it change the store,
        // unlike Realm's copyToRealmOrUpdate, which returns a separate managed copy.
        synchronized (LOCK) {
            return store(object);
        }
    }

    public <E extends RealmModel> List<E> a(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        synchronized (LOCK) {
            for (E object : objects) {
                stored.add(store(object));
            }
        }
        return stored;
    }

    /** beginTransaction */
    public void b() {
    }

    /** commitTransaction */
    public void c() {
    }

    /** isClosed */
    public boolean i() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E store(E object) {
        try {
            List<Field> fields = fields(object.getClass());
            for (Field field : fields) {
                Object value = field.get(object);
                if (value instanceof RealmModel) {
                    field.set(object, store((RealmModel) value));
                } else if (value instanceof RealmList) {
                    RealmList<RealmModel> list = (RealmList<RealmModel>) value;
                    for (int i = 0; i < list.size(); i++) {
                        list.set(i, store(list.get(i)));
                    }
                }
            }
            E existing = (E) find(object);
            if (existing == null) {
                rows(object.getClass()).add(object);
                return object;
            }
            if (existing != object) {
                for (Field field : fields) {
                    field.set(existing, field.get(object));
                }
            }
            return existing;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmModel find(RealmModel object) throws IllegalAccessException {
        Field id = field(object.getClass(), "id");
        for (RealmModel row : rows(object.getClass())) {
            if (row == object || (id != null && id.get(row).equals(id.get(object)))) {
                return row;
            }
        }
        return null;
    }

    static List<RealmModel> rows(Class<?> type) {
        return STORE.computeIfAbsent(type, t -> new ArrayList<>());
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }
}
