package com.og.common.download.http

import java.io.InputStream
import java.util.Scanner
import java.util.regex.Pattern

// Simple wrapper for SSE events
class SseReader {

    private val tag = "SseReader"
    /**
     * An empty line ends a block: two line ends in a row, each "\r\n", "\r" or "\n".
     */
    private val delimiterPattern = Pattern.compile("(?:\\r\\n|\\r(?!\\n)|\\n){2}")

    private var scanner: Scanner

    constructor(internal: InputStream) {
        scanner = Scanner(internal).useDelimiter(delimiterPattern)
    }

    constructor(internal: Readable) {
        scanner = Scanner(internal).useDelimiter(delimiterPattern)
    }

    fun close() {
        scanner.close()
    }

    fun readNextEvent(): SseEvent {
        return processEvent(getSseData())
    }

    // Private Methods //////////////////////////////////////////////////////////////////////////
    private fun getSseData(): String {
        // Blocks until a delimiter or end of input arrives. Throws NoSuchElementException once no
        // block remains.
        return scanner.next()
    }

    private fun processEvent(input: String): SseEvent {
        val matches = input.split("\n").toTypedArray()
        val event = SseEvent()
        // A repeated field keeps its last value. Lines with an unknown prefix, including
        // "comment:", are ignored.
        for (match in matches) {
            if (match.startsWith(SseEvent.idPrefix))
                // Outer whitespace is trimmed, the prefix cut and one space after the colon
                // dropped. For example, "id: 5" yields "5".
                event.id = match.trim { it <= ' ' }.substring(3).removePrefix(" ")
            else if (match.startsWith(SseEvent.eventPrefix))
                event.event = match.trim { it <= ' ' }.substring(6).removePrefix(" ")
            else if (match.startsWith(SseEvent.dataPrefix))
                event.data = match.trim { it <= ' ' }.substring(5).removePrefix(" ")
            else if (match.startsWith(SseEvent.retryPrefix))
                event.retry = match.trim { it <= ' ' }.substring(6).removePrefix(" ")
        }
        return event
    }

}
