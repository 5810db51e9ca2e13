// Stand-in for Realm (io.realm), written for this project: base class of the stored models.
package io.realm;

public abstract class RealmObject {

    /** Removes this very object (by identity) from the store; a detached copy is not stored. */
    public final void deleteFromRealm() {
        if (!Realm.remove(this))
            throw new IllegalArgumentException("This object is not in the store; only stored objects can be deleted.");
    }
}
