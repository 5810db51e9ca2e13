// Stand-in for Realm (io.realm), written for this project: a query over one model class.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Conditions are "field equals value", all of which must hold; fields are read by reflection. */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        return new RealmResults<>(this, fieldNames, sortOrders);
    }

    /** The first matching row, or null when none matches. */
    public E findFirst() {
        List<E> rows = evaluate(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The largest value of the field over the matching rows, or null when there are none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Number max(String fieldName) {
        Number best = null;
        for (E row : evaluate(null, null)) {
            Number value = (Number) Realm.read(row, fieldName);
            if (value != null && (best == null || ((Comparable) value).compareTo(best) > 0))
                best = value;
        }
        return best;
    }

    public long count() {
        return evaluate(null, null).size();
    }

    /** A new list of the rows matching now, sorted ascending by the given fields when there are any. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> evaluate(final String[] fieldNames, final Sort[] sortOrders) {
        List<E> rows = new ArrayList<>();
        for (E row : Realm.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++)
                match = Objects.equals(Realm.read(row, fields.get(i)), values.get(i));
            if (match)
                rows.add(row);
        }
        if (fieldNames != null) {
            Collections.sort(rows, (left, right) -> {
                for (int i = 0; i < fieldNames.length; i++) {
                    Comparable a = (Comparable) Realm.read(left, fieldNames[i]);
                    Comparable b = (Comparable) Realm.read(right, fieldNames[i]);
                    int result = a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
                    if (result != 0)
                        return result;
                }
                return 0;
            });
        }
        return rows;
    }
}
