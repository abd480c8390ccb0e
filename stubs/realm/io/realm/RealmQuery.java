/* Stand-in for the Realm library (see Realm): conditions on declared fields, ANDed unless or(). */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Class<E> type;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Class<E> type) {
        this.type = type;
        groups.push(new Group());
    }

    public RealmQuery<E> a(String field, int value) {
        return add(field, value, true);
    }

    public RealmQuery<E> a(String field, String value) {
        return add(field, value, true);
    }

    public RealmQuery<E> a(String field, boolean value) {
        return add(field, value, true);
    }

    /**
     * A null value throws NullPointerException once a row is tested, unlike Realm, where equalTo
     * with null matches rows whose field is null.
     */
    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, value, true);
    }

    /** notEqualTo */
    public RealmQuery<E> b(String field, int value) {
        return add(field, value, false);
    }

    /** beginGroup */
    public RealmQuery<E> b() {
        groups.push(new Group());
        return this;
    }

    /** or */
    public RealmQuery<E> d() {
        groups.peek().or();
        return this;
    }

    /** endGroup */
    public RealmQuery<E> c() {
        Predicate<Object> group = groups.pop().result();
        groups.peek().and = groups.peek().and.and(group);
        return this;
    }

    /** count */
    public long e() {
        return f().size();
    }

    /** findAll */
    @SuppressWarnings("unchecked")
    public RealmResults<E> f() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.LOCK) {
            for (RealmModel row : Realm.rows(type)) {
                if (groups.getLast().result().test(row)) {
                    results.add((E) row);
                }
            }
        }
        return results;
    }

    /** findFirst */
    public E h() {
        RealmResults<E> results = f();
        return results.isEmpty() ? null : results.get(0);
    }

    public E findFirst() {
        return h();
    }

    private RealmQuery<E> add(String name, Object value, boolean equal) {
        Field field = Realm.field(type, name);
        if (field == null) {
            throw new IllegalArgumentException("No field " + name + " in " + type.getSimpleName());
        }
        Group group = groups.peek();
        group.and = group.and.and(row -> {
            try {
                return value.equals(field.get(row)) == equal;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return this;
    }

    private static final class Group {
        Predicate<Object> and = row -> true;
        Predicate<Object> any;

        void or() {
            any = result();
            and = row -> true;
        }

        Predicate<Object> result() {
            return any == null ? and : any.or(and);
        }
    }
}
