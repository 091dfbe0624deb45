/*
 * Helpers that resolve colors, drawables, strings and dimensions through the App instance's
 * resources, mostly falling back instead of throwing when lookup fails. getColorCircleDrawable
 * maps a position to a palette color name, resolves it via getCircleColor and getColor, then tints
 * a mutated circle shape.
 */
package com.im.vao.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.im.vao.App
import com.im.vao.R

private const val RANDOM_COLOR_START_RANGE = 0
private const val RANDOM_COLOR_END_RANGE = 9

// Cycles through the random_color_N palette resources.
fun getColorCircleDrawable(colorPosition: Int): Drawable {
    // The divisor is 9, so positions wrap to 0..8 and map to random_color_1..random_color_9; e.g.
    // 10 gives 1, giving random_color_2.
    val position = colorPosition % (RANDOM_COLOR_END_RANGE - RANDOM_COLOR_START_RANGE)
    return getColoredCircleDrawable(getCircleColor(position))
}

fun getColoredCircleDrawable(color: Int): Drawable {
    // mutate() lets setColor tint this copy without altering other drawables loaded from the same
    // resource.
    val drawable = getDrawable(R.drawable.shape_circle).mutate() as GradientDrawable
    drawable.setColor(color)
    return drawable
}

fun getCircleColor(colorPosition: Int): Int {
    val random_color_string = String.format("random_color_%d", colorPosition + 1)
    // getIdentifier returns 0 for an unknown name, which getColor then resolves to the accent
    // fallback.
    val resId =
        App.getInstance().resources.getIdentifier(random_color_string, "color", App.getInstance().packageName)
    return getColor(resId)
}

fun getString(stringId: Int): String {
    return try {
        App.getInstance().getString(stringId)
    } catch (e: Exception) {
        ""
    }
}

@Suppress("deprecation")
fun getDrawable(drawableId: Int): Drawable {
    return try {
        App.getInstance().resources.getDrawable(drawableId)
    } catch (e: Exception) {
        App.getInstance().resources.getDrawable(R.drawable.transparent_shadow)
    }
}

fun getColor(colorId: Int): Int {
    return try {
        ContextCompat.getColor(App.getInstance(), colorId)
    } catch (e: Exception) {
        Utility.recordHandledException(e)
        ContextCompat.getColor(App.getInstance(), R.color.color_accent)
    }
}

fun getDimen(dimenId: Int): Int {
    // getDimension yields pixels as a float; toInt truncates the fraction.
    return App.getInstance().resources.getDimension(dimenId).toInt()
}
