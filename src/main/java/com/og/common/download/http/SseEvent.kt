/*
 * Holds the fields of one server-sent event. The prefix constants are the line starts a parser
 * matches, and any field without a matching line stays null.
 */
package com.og.common.download.http

class SseEvent {
    var id: String? = null
    var event: String? = null
    var retry: String? = null
    var data: String? = null
    var comment: String? = null

    companion object {
        const val eventPrefix = "event:"
        const val idPrefix = "id:"
        const val retryPrefix = "retry:"
        const val dataPrefix = "data:"
        const val commentPrefix = "comment:"
    }
}
