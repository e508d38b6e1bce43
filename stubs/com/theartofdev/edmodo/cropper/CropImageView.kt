// Replacement for the Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), written from the app's calls: shows an image with a crop frame to drag.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

class CropImageView(context: Context) : View(context) {
    enum class Guidelines { ON }

    var guidelines: Guidelines? = null
    var multiTouchEnabled = false
    var bitmap: Bitmap? = null
        set(value) { field = value; crop.setEmpty(); invalidate() }
    private val image = RectF()
    private val crop = RectF()
    private var handle = -1 // corners 0..3 (left-top, right-top, left-bottom, right-bottom), 4 moves the frame
    private var lastX = 0f
    private var lastY = 0f
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 3f }
    private val shade = Paint().apply { color = 0x99000000.toInt() }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = crop.setEmpty()

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        val s = minOf(width.toFloat() / b.width, height.toFloat() / b.height)
        image.set(0f, 0f, b.width * s, b.height * s)
        image.offset((width - image.width()) / 2, (height - image.height()) / 2)
        if (crop.isEmpty) crop.set(image).also { crop.inset(image.width() / 10, image.height() / 10) }
        canvas.drawBitmap(b, null, image, null)
        canvas.save()
        canvas.clipRect(crop, Region.Op.DIFFERENCE)
        canvas.drawRect(image, shade)
        canvas.restore()
        canvas.drawRect(crop, line)
        if (guidelines == Guidelines.ON) for (i in 1..2) {
            val x = crop.left + crop.width() * i / 3
            val y = crop.top + crop.height() * i / 3
            canvas.drawLine(x, crop.top, x, crop.bottom, line)
            canvas.drawLine(crop.left, y, crop.right, y, line)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (multiTouchEnabled && e.pointerCount > 1) {
            crop.set(e.getX(0), e.getY(0), e.getX(1), e.getY(1))
            handle = -1
        } else when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val corners = listOf(crop.left to crop.top, crop.right to crop.top, crop.left to crop.bottom, crop.right to crop.bottom)
                handle = corners.indexOfFirst { hypot(it.first - e.x, it.second - e.y) < 32 * resources.displayMetrics.density }
                if (handle < 0 && crop.contains(e.x, e.y)) handle = 4
            }
            MotionEvent.ACTION_MOVE -> when (handle) {
                0 -> crop.set(e.x, e.y, crop.right, crop.bottom)
                1 -> crop.set(crop.left, e.y, e.x, crop.bottom)
                2 -> crop.set(e.x, crop.top, crop.right, e.y)
                3 -> crop.set(crop.left, crop.top, e.x, e.y)
                4 -> crop.offset(e.x - lastX, e.y - lastY)
            }
        }
        if (handle == 4) crop.offset(maxOf(0f, image.left - crop.left) + minOf(0f, image.right - crop.right),
                maxOf(0f, image.top - crop.top) + minOf(0f, image.bottom - crop.bottom))
        else if (handle >= 0) {
            if (crop.width() < 0) handle = handle xor 1
            if (crop.height() < 0) handle = handle xor 2
        }
        crop.sort()
        crop.intersect(image)
        lastX = e.x
        lastY = e.y
        invalidate()
        return true
    }

    /** The part of the bitmap inside the frame (all of it before the view is laid out). */
    fun getCroppedImage(): Bitmap? {
        val b = bitmap ?: return null
        if (crop.isEmpty || image.isEmpty) return b
        val s = b.width / image.width()
        val x = ((crop.left - image.left) * s).toInt().coerceIn(0, b.width - 1)
        val y = ((crop.top - image.top) * s).toInt().coerceIn(0, b.height - 1)
        return Bitmap.createBitmap(b, x, y, (crop.width() * s).toInt().coerceIn(1, b.width - x),
                (crop.height() * s).toInt().coerceIn(1, b.height - y))
    }
}
