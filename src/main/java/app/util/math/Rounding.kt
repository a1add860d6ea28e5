/*
 * Rounds a Double or Float to the nearest Int and throws IllegalArgumentException for NaN.
 */
package app.util.math

import kotlin.math.roundToInt

fun roundDoubleToInt(
    value: Double): Int
{
    if (value.isNaN())
    {
        throw IllegalArgumentException("Cannot round NaN value.")
    } else if (value > Int.MAX_VALUE)
    {
        return Int.MAX_VALUE
    } else if (value < Int.MIN_VALUE)
    {
        return Int.MIN_VALUE
    }

    return value.roundToInt()
}

fun roundFloatToInt(
    value: Float): Int
{
    if (value.isNaN())
    {
        throw IllegalArgumentException("Cannot round NaN value.")
    }

    // Ties round upward, so 2.5f gives 3 and -2.5f gives -2.
    return value.roundToInt()
}
