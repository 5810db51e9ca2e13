/*
 * Reports free and total space on internal storage and on external storage, in bytes or as text.
 * Each getter builds a StatFs for its directory on every read and multiplies the block count by
 * the block size. For API level 18 and up it uses the long getters, and on older levels it widens
 * the int getters. formatSize makes the text values, and the external getters first check
 * externalMemoryAvailable.
 */
package com.alsarex.lovely.kids.album.helpers

import android.os.Environment
import android.os.StatFs

class MemoryHelper{

    companion object {
        /**
         * Text returned by totalExternalMemorySize when external storage is not mounted.
         */
        val ERROR = "Error"
        /**
         * True only for MEDIA_MOUNTED; read-only or unmounted states give false.
         */
        fun externalMemoryAvailable(): Boolean {
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /* получаем информацию о доступной памяти */

        val availableInternalMemorySize: String
            get() {
                val path = Environment.getDataDirectory()
                val stat = StatFs(path.path)
                // JELLY_BEAN_MR2 added the long variants, so older devices fall back to the int
                // values.
                val blockSize: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong else stat.blockSize.toLong()
                val availableBlocks: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.availableBlocksLong else stat.availableBlocks.toLong()
                // Free space counts the blocks available to the app, which may be fewer than all
                // free blocks.
                return formatSize(availableBlocks * blockSize)
            }

        /* получаем общее пространство */

        val totalInternalMemorySize: String
            get() {
                val path = Environment.getDataDirectory()
                val stat = StatFs(path.path)
                val blockSize: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong else stat.blockSize.toLong()
                val totalBlocks: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockCountLong else stat.blockCount.toLong()
                return formatSize(totalBlocks * blockSize)
            }

        /* получаем информацию о доступной памяти */

        val availableExternalMemorySize: Long
            get() = if (externalMemoryAvailable()) {
                // If storage is not mounted, this getter returns -1 instead of a byte count, so
                // callers must check for it.
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong else stat.blockSize.toLong()
                val availableBlocks: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.availableBlocksLong else stat.availableBlocks.toLong()
                availableBlocks * blockSize
            } else {
                -1
            }

        /* получаем общее пространство */

        val totalExternalMemorySize: String
            get() = if (externalMemoryAvailable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong else stat.blockSize.toLong()
                val totalBlocks: Long = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockCountLong else stat.blockCount.toLong()
                formatSize(totalBlocks * blockSize)
            } else {
                // The total returns the ERROR text where the available-space getter returns -1.
                ERROR
            }

        /* преобразуем полученные байты в удобновоспринимаемый текст */

        fun formatSize(sizeInBytes: Long): String {
            // Sizes are divided by 1024 at most twice, with integer truncation and no decimals.
            // The largest unit is Mb, and sizes under 1024 get no suffix.
            var size = sizeInBytes
            var suffix: String? = null

            if (size >= 1024) {
                suffix = "Kb"
                size /= 1024
                if (size >= 1024) {
                    suffix = "Mb"
                    size /= 1024
                }
            }
            val resultBuffer = StringBuilder(size.toString())
            // Commas go in every three digits from the right. For example 1048576000 bytes becomes
            // 1000 Mb, which gives "1,000Mb".
            var commaOffset = resultBuffer.length - 3
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',')
                commaOffset -= 3
            }
            if (suffix != null) resultBuffer.append(suffix)
            return resultBuffer.toString()
        }
    }
}
