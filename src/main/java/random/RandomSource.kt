package random

import app.throwable.PlatformRandom
import java.io.Serializable

abstract class RandomSource {


    /**
     * Returns an [Int] holding [bitCount] random bits,
     * with zeros in all other bits.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random [Int] taken from the whole [Int] range.
     * To generate a random value within an arbitrary range, use [nextIntInRange].
     */
    abstract fun nextInt(): Int

    /**
     * Returns a random [Int] between [from] (inclusive) and [until] (exclusive).
     * [until] must be greater than [from]
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        RandomUtils.checkRangeBounds(from, until)

        val range = until - from
        // A negative range means until - from overflowed. Int.MIN_VALUE stays here because
        // -Int.MIN_VALUE == Int.MIN_VALUE, so it passes the power-of-two test.
        if (range > 0 || range == Int.MIN_VALUE) {

            // -range and range keeps only the lowest set bit, so equality means a power of two.
            // For range 8, nextBits(3) gives 0..7.
            if ((-range and range) == range) {
                val n = RandomUtils.log2(range)
                return from + nextBits(n)
            }

            while (true) {
                // ushr(1) leaves a non-negative 31-bit value.
                val bits = nextInt().ushr(1)
                val result = bits % range
                // This sum overflows negative only for bits in the last partial block of size
                // range. Rejecting those keeps every result equally likely.
                if (bits - result + (range - 1) >= 0) {
                    return from + result
                }
            }
        } else {
            // range <= 0 here means until - from overflowed
            while (true) {
                // Rejection sampling over the whole Int range until a value lands in from..<until.
                val rnd = nextInt()
                if (rnd in from..<until) return rnd
            }
        }
    }

    /**
     * Returns a random [Long] built from two random [Int] values.
     */
    open fun nextLong(): Long {
        // The second Int is sign-extended before adding, so a negative low half lowers the high
        // half by one.
        return (nextInt().toLong() shl 32) + nextInt()
    }

    companion object DefaultDelegate : RandomSource(), Serializable {
        private val DEFAULT_SOURCE = PlatformRandom.getDefaultSource()

        /**
         * @see RandomSource.nextBits
         */
        override fun nextBits(bitCount: Int) = DEFAULT_SOURCE.nextBits(bitCount)

        /**
         * @see RandomSource.nextInt
         */
        override fun nextInt() = DEFAULT_SOURCE.nextInt()

        /**
         * @see RandomSource.nextIntInRange
         */
        override fun nextIntInRange(from: Int, until: Int) = DEFAULT_SOURCE.nextIntInRange(from, until)

        /**
         * @see RandomSource.nextLong
         */
        override fun nextLong() = DEFAULT_SOURCE.nextLong()
    }
}
