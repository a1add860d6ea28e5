/*
 * Builds on a_2 with a fixed step of 1 and answers membership, emptiness, equality and hashing
 * from e() and h(), treating every empty instance as equal.
 */
package na

public class c_2(start: Int, endInclusive: Int) : na.a_2(start, endInclusive, 1) {

    public fun t(): Int = e()
    public fun p(): Int = h()

    public companion object a_2 {
        private val t: c_2 = c_2(1, 0)

        public fun a(): c_2 = t
    }

    public fun m(value: Int): Boolean = value in e()..h()

    override fun isEmpty(): Boolean = e() > h()

    override fun equals(other: Any?): Boolean {
        if (other is c_2) {
            return isEmpty() && other.isEmpty() ||
                    e() == other.e() && h() == other.h()
        }
        return false
    }

    override fun hashCode(): Int {
        // Every empty instance returns -1, which matches equals treating all empty instances as
        // equal whatever their bounds.
        return if (isEmpty()) -1 else 31 * e() + h()
    }

    override fun toString(): String = "${e()}..${h()}"
}
