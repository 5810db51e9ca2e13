/*
 * Realm query shortcuts for Audio, Child, Media and Vocabulary objects, by id and by childId and
 * other fields. The find... helpers return live RealmResults or null from findFirst. The MaxId and
 * NextIndex pairs give the next free integer id by reading the current maximum. This means ids
 * come from these helpers and not from the database.
 */
package com.alsarex.lovely.kids.album.helpers

import com.alsarex.lovely.kids.album.models.Audio
import com.alsarex.lovely.kids.album.models.Child
import com.alsarex.lovely.kids.album.models.Media
import com.alsarex.lovely.kids.album.models.Vocabulary
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

fun Realm.findAllAudiosSorted(child: Child): RealmResults<Audio> {
    // Filters by the child's id and sorts by id ascending.
    return this.where(Audio::class.java).equalTo("childId", child.id).findAllSorted(arrayOf("id"), arrayOf(Sort.ASCENDING))
}

fun Realm.findAllAudios(childId: Int): RealmResults<Audio> {
    return this.where(Audio::class.java).equalTo("childId", childId).findAll()
}

fun Realm.findAudio(id: Int): Audio? {
    return this.where(Audio::class.java).equalTo("id", id).findFirst()
}

fun Realm.findAudioMaxId(): Int {
    // max returns null when the table has no rows, which maps to -1.
    return this.where(Audio::class.java).max("id")?.toInt() ?: -1
}

fun Realm.findAudioNextIndex(): Int {
    val maxId = this.findAudioMaxId()
    // An empty table starts ids at 1; otherwise a max of 7 gives 8.
    return if (maxId != -1) maxId + 1 else 1
}

fun Realm.findAllChildren(): RealmResults<Child> {
    return this.where(Child::class.java).findAll()
}

fun Realm.findChild(id: Int): Child? {
    return this.where(Child::class.java).equalTo("id", id).findFirst()
}

fun Realm.findChildMaxId(): Int {
    return this.where(Child::class.java).max("id")?.toInt() ?: -1
}

fun Realm.findChildNextIndex(): Int {
    val maxId = this.findChildMaxId()
    return if (maxId != -1) maxId + 1 else 1
}

fun Realm.findAllPhotos(child: Child, type: Int, data: Int): RealmResults<Media> {
    // All three conditions must match, so this returns only the Media of one child with the given
    // type and data values.
    return this.where(Media::class.java).equalTo("childId", child.id).and().equalTo("type", type).and().equalTo("data", data).findAll()
}

fun Realm.findAllPhotos(childId: Int, type: Int, data: Int): RealmResults<Media> {
    return this.where(Media::class.java).equalTo("childId", childId).and().equalTo("type", type).and().equalTo("data", data).findAll()
}

fun Realm.findAllPhotos(child: Child, type: Int): RealmResults<Media> {
    // Condition order differs from the other overloads, but the AND result is the same.
    return this.where(Media::class.java).equalTo("type", type).and().equalTo("childId", child.id).findAll()
}

fun Realm.findAllMedia(childId: Int, type: Int): RealmResults<Media> {
    return this.where(Media::class.java).equalTo("childId", childId).and().equalTo("type", type).findAll()
}

fun Realm.findAllPhotos(childId: Int): RealmResults<Media> {
    return this.where(Media::class.java).equalTo("childId", childId).findAll()
}

fun Realm.findAllPhotos(): RealmResults<Media> {
    return this.where(Media::class.java).findAll()
}

fun Realm.findMedia(id: Int): Media? {
    // Null when no Media has this id.
    return this.where(Media::class.java).equalTo("id", id).findFirst()
}

fun Realm.findMediaMaxId(): Int {
    return this.where(Media::class.java).max("id")?.toInt() ?: -1
}

fun Realm.findMediaNextIndex(): Int {
    val maxId = this.findMediaMaxId()
    return if (maxId != -1) maxId + 1 else 1
}

fun Realm.findAllVocabulariesSorted(child: Child): RealmResults<Vocabulary> {
    // Vocabulary entries come back ordered by age ascending.
    return this.where(Vocabulary::class.java).equalTo("childId", child.id).findAllSorted(arrayOf("age"), arrayOf(Sort.ASCENDING))
}

fun Realm.findAllVocabularies(childId: Int): RealmResults<Vocabulary> {
    return this.where(Vocabulary::class.java).equalTo("childId", childId).findAll()
}

fun Realm.findVocabulary(id: Int): Vocabulary? {
    return this.where(Vocabulary::class.java).equalTo("id", id).findFirst()
}
