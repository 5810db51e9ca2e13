// Stand-in for Realm (io.realm), written for this project: the sort order of findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING
}
