// Stand-in for Realm (io.realm), written for this project: the live result list of a query.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Every read runs the query again, so the list always shows the store as it is now (field
 * writes through setters included). Iteration walks a snapshot taken when it starts, so rows can
 * be deleted or changed while iterating.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String[] fieldNames;
    private final Sort[] sortOrders;

    RealmResults(RealmQuery<E> query, String[] fieldNames, Sort[] sortOrders) {
        this.query = query;
        this.fieldNames = fieldNames;
        this.sortOrders = sortOrders;
    }

    private List<E> rows() {
        return query.evaluate(fieldNames, sortOrders);
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /** Deletes every row the query finds now; true when there was any. */
    public boolean deleteAllFromRealm() {
        List<E> rows = rows();
        for (E row : rows)
            Realm.remove(row);
        return !rows.isEmpty();
    }
}
