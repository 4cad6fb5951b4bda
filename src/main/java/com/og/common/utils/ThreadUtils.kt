/*
 * Process-wide shared collections: threads keyed by string, plus a string set.
 */
package com.og.common.utils

object ThreadUtils {
    val downloadThreadMap: MutableMap<String, Thread> = mutableMapOf()
    val installComplete:MutableSet<String> = mutableSetOf()
}
