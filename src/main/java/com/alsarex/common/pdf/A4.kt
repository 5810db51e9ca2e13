/*
 * Keeps an A4 page height and width as mutable companion values.
 */
package com.alsarex.common.pdf

class A4 {
    companion object {
        var height = 842
        var width = 595
    }
}
