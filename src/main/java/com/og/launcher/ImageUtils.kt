/*
 * Loads a Drawable from an image URL, giving null when opening or decoding the stream throws.
 */
package com.og.launcher

import android.graphics.drawable.Drawable
import java.net.URL

class ImageUtils {

    suspend fun loadImageFormNetwork(imageUrl: String): Drawable? = kotlin.runCatching {
        Drawable.createFromStream(URL(imageUrl).openStream(), "image.jpg")
    }.getOrNull()


}
