/*
 * Stores one word a child used, with its explanation, the child's age and the child's id, as a
 * Realm object. It also renders the entry as an inline-styled HTML block.
 */
package com.alsarex.lovely.kids.album.models

import android.content.Context

import com.alsarex.lovely.kids.album.helpers.getAge

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Vocabulary : RealmObject() {

    @PrimaryKey
    var id: Int = 0

    var word: String? = null
    var explanation: String? = null
    var age: Int = 0
    var childId: Int = 0

    /**
     * The init block gives id, age and childId a starting value of -1 instead of the zero declared
     * above.
     */
    init {
        id = -1
        age = -1
        childId = -1
    }

    /**
     * Builds a full-width block with a double bottom border, where the age text from getAge floats
     * top right and word and explanation sit in left-floated half-width divs. Both strings are
     * concatenated as they are, so a null prints as "null" and any markup inside them stays live
     * HTML.
     */
    fun toHtml(context: Context): String {
        return "<div style=\"border-bottom-color: #ccc;\n" +
                "                            border-bottom-style: double;\n" +
                "                            border-bottom-width: 1px;\n" +
                "                            width: 100%;\n" +
                "                            position:relative;\n" +
                "                            float:left;\">\n" +
                "                    <div  style=\"color:#f8bbd0;font-style: italic; float:right; position:relative; top: 10px; right: 10px;\">" +
                age.getAge(context) +
                "</div>\n" +
                "                    <div  style=\"color:#FF4081;font-style: italic;float: left; width:50%;margin: 10px 0 10px 10px;\">" + word + "</div>\n" +
                "                    <div  style=\"color:#757575;float:left;width:50%;margin: 0 0 10px 10px;\">" + explanation + "</div>\n" +
                "                </div>"
    }
}
