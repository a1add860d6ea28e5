package na

import java.util.NoSuchElementException

class b_2(
    first: Int,
    last: Int,
    step: Int
) : IntIterator() {
    private val o: Int = step
    private val p: Int = last
    /**
     * Steps must be nonzero. Empty when first is already past last in the step's direction.
     */
    private var q: Boolean = if (step > 0) first <= last else first >= last
    private var r = if (q) first else last

    override fun hasNext(): Boolean = q

    override fun nextInt(): Int {
        val value = r
        // Stops only on an exact hit of p, so last must be first plus whole steps. For example,
        // (1, 7, 3) yields 1, 4, 7.
        if (value == p) {
            if (!q) throw NoSuchElementException()
            q = false
        }
        else {
            r += o
        }
        return value
    }
}
