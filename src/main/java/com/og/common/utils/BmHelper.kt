/*
 * Turns Base64 text or raw bytes into bitmaps, returning null instead of throwing when decoding
 * fails, and composes 200x200 icons on a Canvas. Drawables are first flattened to bitmaps by the
 * private drawableToBitmap extension. The folder and app icon builders then draw them scaled into
 * fixed rectangles. The two badge methods draw onto a mutable copy of an existing icon and recycle
 * the diamond bitmap they are given.
 */
package com.og.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.util.Log

class BmHelper {
    companion object {
        private const val tag = "bm-helper"

        /**
         * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
         * returns null for bytes that are not a decodable image, so both cases end as null.
         */
        fun bitmapFromBase64(b64: String): Bitmap? {
            var bm: Bitmap? = null
            try {
                val data = Base64.decode(b64, Base64.DEFAULT)
                bm = BitmapFactory.decodeByteArray(data, 0, data.size)
            } catch (e: java.lang.Exception) {
                Log.e(tag, "bitmapFromBase64 error:$e")
                e.printStackTrace()
            }
            return bm
        }

        /**
         * Same null-on-failure contract as bitmapFromBase64, without the Base64 step.
         */
        fun bitmapFromData(data: ByteArray): Bitmap? {
            var bm: Bitmap? = null
            try {
                bm = BitmapFactory.decodeByteArray(data, 0, data.size)
            } catch (e: java.lang.Exception) {
                Log.e(tag, "bitmapFromData error:$e")
                e.printStackTrace()
            }
            return bm
        }

        /**
         * Only the first four drawables are used. Extra entries are ignored, and an empty list
         * gives just the rounded background, which has corner radius 100/3 ≈ 33.3 and alpha 100 of
         * 255.
         */
        fun createFolderIcon(itemIconList: List<Drawable>): Bitmap {
            val folderIcon = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(folderIcon)
            val paint = Paint().apply {
                style = Paint.Style.FILL_AND_STROKE
                color = Color.argb(100, 102, 102, 102)
            }
            canvas.drawRoundRect(RectF(0F, 0F, 200F, 200F), 100 / 3F, 100 / 3F, paint)

            (0 until 4).forEach { index ->
                if (index < itemIconList.size) {
                    val icon = itemIconList[index].drawableToBitmap()
                    // Each index picks a 70x70 cell of a 2x2 grid with 20px margins and a 20px
                    // gap: index 0 is (20,20)-(90,90) and index 3 is (110,110)-(180,180). Icons
                    // are stretched to the cell whatever their aspect ratio.
                    when (index) {
                        0 -> canvas.drawBitmap(
                            icon,
                            null,
                            RectF(20F, 20F, 90F, 90F),
                            null
                        )
                        1 -> canvas.drawBitmap(
                            icon,
                            null,
                            RectF(110F, 20F, 180F, 90F),
                            null
                        )
                        2 -> canvas.drawBitmap(
                            icon,
                            null,
                            RectF(20F, 110F, 90F, 180F),
                            null
                        )
                        3 -> canvas.drawBitmap(
                            icon,
                            null,
                            RectF(110F, 110F, 180F, 180F),
                            null
                        )
                    }
                }
            }

            return folderIcon
        }

        /**
         * Masks the icon with a rounded square of corner radius 50. SRC_IN keeps icon pixels only
         * where that shape already has alpha, so the corners stay transparent. The icon is
         * stretched to fill 200x200.
         */
        fun createAppIcon(originalIcon: Drawable): Bitmap {
            val originalBitmap = originalIcon.drawableToBitmap()
            val resizedBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resizedBitmap)
            val rect = Rect(0, 0, 200, 200)
            val rectF = RectF(rect)
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = -0xbdbdbe
            }
            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawRoundRect(rectF, 50F, 50F, paint)
            // Set only after the shape is drawn, so the mask applies to the bitmap draw alone.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(originalBitmap, null, rect, paint)
            return resizedBitmap
        }

        /**
         * Returns a mutable ARGB_8888 copy of bm and leaves bm unchanged. The diamond goes in a
         * 50x50 box at (10,150), with "+ point" beside it. Coordinates are fixed pixels matching
         * the 200x200 icons built above.
         */
        fun addPointForPromotionIcon(
            ctx: Context,
            bm: Bitmap,
            point: Int,
            diamond: Bitmap
        ): Bitmap {
            val bit = bm.copy(Bitmap.Config.ARGB_8888, true)
            val textSize = 29F
            val textColor = Color.BLACK
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = textColor
                setTextSize(textSize)
                typeface = Typeface.DEFAULT_BOLD
            }
            val pointText = "+ $point"
            val pointTextBounds = Rect()
            paint.getTextBounds(pointText, 0, pointText.length, pointTextBounds)
            // With a 200px tall copy and text bounds 21px tall, the baseline is 200 - 21 + 10 =
            // 189.
            val pointTextY = bit.height - pointTextBounds.height() + 10;
            val paintRect = Paint().apply {
                color = Color.parseColor("#FFFFE3D8")
            }
            val rectF = Rect(10, 150, 60, 200)
            val canvas = Canvas(bit)
            val path = Path()
            val radius = 200 / 6F
            // 计算总宽度，包括diamond的大小
            val rectRight = 60 + pointTextBounds.width() + 40F // 50 是 diamond 的宽度
            path.reset()
            // Outline of the band from y 150 to 200, with the top-right and bottom-left corners
            // rounded by radius 200/6 ≈ 33.3 and the other two corners square.
            path.moveTo(radius, 150F)
            path.lineTo(rectRight - radius, 150F)
            path.arcTo(RectF(rectRight - 2 * radius, 150F, rectRight, 150F + 2 * radius), -90F, 90F)
            path.lineTo(rectRight, 200F)
            path.lineTo(radius, 200F)
            path.arcTo(RectF(0F, 200F - 2 * radius, 0F + 2 * radius, 200F), 90F, 90F)
            path.lineTo(0F, 150F)
            path.close()
            canvas.drawPath(path, paintRect)
            canvas.drawBitmap(diamond, null, rectF, null)
            canvas.drawText(pointText, 65F, pointTextY.toFloat(), paint)
            // Callers hand over the diamond, which must not be drawn or passed in again after this
            // call.
            diamond.recycle()
            return bit
        }

        /**
         * Copies bm to a mutable ARGB_8888 bitmap and stretches the diamond into the box
         * (120,130)-(200,200). The diamond is recycled, as in addPointForPromotionIcon.
         */
        fun addForAppToDownloadIcon(
            ctx: Context,
            bm: Bitmap,
            point: Int,
            diamond: Bitmap
        ): Bitmap {
            val bit = bm.copy(Bitmap.Config.ARGB_8888, true)
            val textSize = 29F
            val textColor = Color.BLACK
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = textColor
                setTextSize(textSize)
                typeface = Typeface.DEFAULT_BOLD
            }
            val paintRect = Paint().apply {
                color = Color.parseColor("#FFFFE3D8")
            }
            val rectF = Rect(120, 130, 200, 200)
            val canvas = Canvas(bit)
            val path = Path()
            val radius = 200 / 6F
            path.reset()
            path.moveTo(radius, 150F)
            path.lineTo(200F/3F, 150F)
            path.arcTo(RectF(100F - 2 * radius, 150F, 100F, 150F + 2 * radius), -90F, 90F)
            path.lineTo(100F, 200F)
            path.lineTo(radius, 200F)
            path.arcTo(RectF(0F, 200F - 2 * radius, 0F + 2 * radius, 200F), 90F, 90F)
            path.lineTo(0F, 150F)
            path.close()
            canvas.drawBitmap(diamond, null, rectF, null)
            diamond.recycle()
            return bit
        }

        /**
         * A BitmapDrawable's own bitmap is returned as is. Any other drawable is rendered into a
         * new bitmap of its intrinsic size, or 1x1 when it reports no positive size. setBounds
         * changes the drawable's bounds.
         */
        private fun Drawable.drawableToBitmap(): Bitmap {
            if (this is BitmapDrawable && this.bitmap != null) {
                return this.bitmap
            }
            val bitmap = if (this.intrinsicWidth > 0 && this.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                    this.intrinsicWidth,
                    this.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

            val canvas = Canvas(bitmap)
            this.setBounds(0, 0, canvas.width, canvas.height)
            this.draw(canvas)

            return bitmap
        }
    }
}
