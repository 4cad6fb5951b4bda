/*
 * Base64-encodes a string's UTF-8 bytes as one unwrapped line.
 */
package com.og.common.utils

import android.util.Base64

object Base64Utils {
    fun encodeToString(str: String): String = Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP)
}
