/*
 * Animates a view's height so it collapses and is hidden, or expands to its wrap-content height.
 * Each method builds an Animation whose applyTransformation rewrites layoutParams.height on every
 * frame and calls requestLayout. The duration is the height divided by screen density, so it runs
 * at about one millisecond per density-independent unit.
 */
package app.view.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

object ViewAnimations
{
    @JvmStatic
    fun collapse(
        view: View)
    {
        // Uses the height from the last measure pass, so the view must already have been measured.
        val initialHeight = view.measuredHeight

        val animation = object: Animation()
        {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation)
            {
                // On the last frame the view is hidden, and its height stays at the value from the
                // previous frame.
                if (interpolatedTime == 1f)
                {
                    view.visibility = View.GONE
                } else
                {
                    // With a height of 400 and interpolatedTime 0.25, this sets 400 - 100 = 300.
                    view.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean
            {
                return true
            }
        }

        // Int divided by Float gives a Float, so 480 px at density 2.0 gives 240 ms.
        animation.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong()

        view.startAnimation(animation)
    }

    @JvmStatic
    fun expand(
        view: View)
    {
        // The layout constants are passed directly as measure specs.
        view.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        val initialHeight = view.measuredHeight

        // Starts almost collapsed before it becomes visible, so the first frame doesn't show the
        // full height.
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE

        val animation = object: Animation()
        {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation)
            {
                view.layoutParams.height =
                    if (interpolatedTime == 1f)
                    {
                        // On the final frame, WRAP_CONTENT replaces the fixed height so the view
                        // can resize itself later.
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else
                    {
                        (initialHeight * interpolatedTime).toInt()
                    }

                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean
            {
                return true
            }
        }

        animation.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong()

        view.startAnimation(animation)
    }
}
