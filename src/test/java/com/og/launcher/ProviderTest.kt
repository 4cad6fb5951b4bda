/*
 * Checks the launcher's content provider and the DBHelper behind it. Through the resolver, the
 * path picks the operation (insert, query, update or delete), and the selection args give package
 * name and channel. Any other path returns null or 0. The second half writes rows through DBHelper
 * itself, with and without a channel, and reads them back through each query method.
 */
package com.og.launcher

import android.content.ContentValues
import android.net.Uri
import com.og.common.provider.DBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 12: other apps read and write ad-user rows through MyProvider. */
@RunWith(RobolectricTestRunner::class)
class ProviderTest {

    @Test
    fun otherAppsInsertQueryUpdateAndDeleteAdUsers() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val row = ContentValues().apply {
            put("user_id", "u-1"); put("value", "v1"); put("package_name", "com.example.shop"); put("package_name_channel", "3")
        }
        // The last path segment selects the operation.
        resolver.insert(Uri.parse("content://com.og.launcher/insert"), row)
        // Package name then channel, used as selection args by query and delete.
        val key = arrayOf("com.example.shop", "3")
        // Reads every "value" until the cursor ends; use closes the cursor afterwards.
        fun values() = resolver.query(Uri.parse("content://com.og.launcher/query"), null, null, key, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("value")) else null }.toList()
        }
        assertEquals(listOf("v1"), values())

        val changed = resolver.update(Uri.parse("content://com.og.launcher/update"),
            ContentValues().apply { put("value", "v2") }, "user_id=?", arrayOf("u-1"))
        // update reports one changed row.
        assertEquals(1, changed)
        assertEquals(listOf("v2"), values())

        assertEquals(1, resolver.delete(Uri.parse("content://com.og.launcher/delete"), null, key))
        assertEquals(emptyList<String>(), values())
        // Paths other than the four answer nothing.
        assertNull(resolver.query(Uri.parse("content://com.og.launcher/other"), null, null, key, null))
        // A delete sent to the query path changes nothing.
        assertEquals(0, resolver.delete(Uri.parse("content://com.og.launcher/query"), null, key))

        // The helper behind it (one per process, so in this same test): rows without a channel
        // read as channel 0.
        val db = DBHelper.getInstance(RuntimeEnvironment.getApplication())
        // One row without a channel, one with channel "3".
        for ((user, channel) in listOf("u-1" to null, "u-2" to "3")) {
            val row = ContentValues().apply {
                put("user_id", user); put("package_name", "com.example.shop"); put("package_name_channel", channel); put("download_id", 9)
            }
            db.insert(row)
            db.insertAdUser(row)
        }
        assertEquals(listOf(0, 3), db.queryAll().map { it.channel_id })
        assertEquals(listOf(0, 3), db.queryAllAdUser().map { it.channel_id })
        assertEquals(listOf(0, 3), db.queryAdUser("com.example.shop").map { it.channel_id })
        // The id is inserted as the number 9 and found by the string "9".
        assertEquals(listOf(0, 3), db.getDownloadIdQueryAdUser("9").map { it.channel_id })
        // package name, channel and user
        assertTrue(db.queryHasUserChannelPackage("u-2", "com.example.shop", "3"))
        // u-1 was stored without a channel, so it does not match channel "3".
        assertFalse(db.queryHasUserChannelPackage("u-1", "com.example.shop", "3"))
    }
}
