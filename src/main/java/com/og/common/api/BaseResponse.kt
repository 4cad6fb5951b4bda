/*
 * Generic wrapper: integer code (default 0), optional message and optional payload of type T.
 */
package com.og.common.api

class BaseResponse<T> {

    var code : Int = 0

    var msg : String? = null

    var data : T? = null
}
