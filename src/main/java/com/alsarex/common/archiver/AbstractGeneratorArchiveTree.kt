/*
 * Builds an ArchiveObject tree from a database and one element or several, either nullable.
 */
package com.alsarex.common.archiver

import android.content.Context

interface AbstractGeneratorArchiveTree<in DB, in E>  {
    fun generate(applicationContext: Context, database: DB, element: E?): ArchiveObject
    fun generate(applicationContext: Context, database: DB, elements: List<E>?): ArchiveObject
}
