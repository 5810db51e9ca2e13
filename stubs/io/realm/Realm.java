// Stand-in for Realm (io.realm), written for this project: an in-memory object store, one for
// the whole process, shared by every Realm instance. Rows are the model objects themselves,
// found and removed by identity; fields are read and written by name through reflection.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    private static volatile boolean initialized;
    private boolean closed;

    private Realm() {
    }

    /** The records live in memory only, so each start of the app (Application.onCreate) opens an empty store. */
    public static void init(Context context) {
        synchronized (STORE) {
            STORE.clear();
        }
        initialized = true;
    }

    public static Realm getDefaultInstance() {
        if (!initialized)
            throw new IllegalStateException("The store is not ready: Realm.init must run first.");
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores a new object whose @PrimaryKey field holds primaryKeyValue; a used key throws. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = null;
        for (Class<?> c = clazz; key == null && c != RealmObject.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.isAnnotationPresent(PrimaryKey.class))
                    key = f;
        if (key == null)
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
        key.setAccessible(true);
        synchronized (STORE) {
            for (RealmObject row : rows(clazz))
                if (Objects.equals(read(row, key.getName()), primaryKeyValue))
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            E object = newInstance(clazz);
            try {
                key.set(object, primaryKeyValue);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            STORE.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
            return object;
        }
    }

    /** A detached copy: a new object of the same class with each field copied (shallow). */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        E copy = newInstance((Class<E>) realmObject.getClass());
        try {
            for (Class<?> c = realmObject.getClass(); c != RealmObject.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(copy, f.get(realmObject));
                    }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects)
            copies.add(copyFromRealm(object));
        return copies;
    }

    /**
     * Runs the transaction now, then posts onSuccess, or onError with what it threw, to the
     * calling thread's Looper, so the callbacks come after this call returns. A failed transaction
     * leaves the rows it created or deleted as they were before it.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Handler handler = new Handler(Looper.myLooper());
        Realm bgRealm = new Realm();
        Map<Class<?>, List<RealmObject>> before = new HashMap<>();
        synchronized (STORE) {
            for (Map.Entry<Class<?>, List<RealmObject>> rows : STORE.entrySet())
                before.put(rows.getKey(), new ArrayList<>(rows.getValue()));
        }
        try {
            transaction.execute(bgRealm);
        } catch (final Throwable error) {
            synchronized (STORE) {
                STORE.clear();
                STORE.putAll(before);
            }
            handler.post(() -> onError.onError(error));
            return;
        } finally {
            bgRealm.close();
        }
        handler.post(onSuccess::onSuccess);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** A copy of the stored rows of one class, in the order they were created. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (STORE) {
            List<RealmObject> rows = STORE.get(clazz);
            return rows == null ? new ArrayList<>() : new ArrayList<>((List<E>) rows);
        }
    }

    /** Removes this very object from the store; false when it was not stored. */
    static boolean remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> rows = STORE.get(object.getClass());
            for (int i = 0; rows != null && i < rows.size(); i++)
                if (rows.get(i) == object) {
                    rows.remove(i);
                    return true;
                }
            return false;
        }
    }

    static Object read(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + row.getClass().getSimpleName());
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
