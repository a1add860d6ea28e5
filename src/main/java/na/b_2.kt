package na

import java.util.NoSuchElementException

class b_2(
    first: Int,
    last: Int,
    step: Int
) : IntIterator() {
    private val step: Int = step
    private val finalElement: Int = last
    /**
     * Steps must be nonzero. Empty when first is already past last in the step's direction.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else last

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Stops only on an exact hit of finalElement, so last must be first plus whole steps. For
        // example, (1, 7, 3) yields 1, 4, 7.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
