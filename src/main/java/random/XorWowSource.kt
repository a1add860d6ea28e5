package random

import java.io.Serializable

/**
 * A random generator that uses the xorwow algorithm.
 *
 * @param x1 Initial x state.
 * @param x2 Initial y state.
 * @param x3 Initial z state.
 * @param x4 Initial w state.
 * @param x5 Initial v state.
 * @param addend Initial value of the counter added to each output.
 */
class XorWowSource(x1: Int, x2: Int, x3: Int, x4: Int, x5: Int, addend: Int) : RandomSource(), Serializable {
    private var x = x1
    private var y = x2
    private var z = x3
    private var w = x4
    private var v = x5
    private var counter = addend

    init {
        // An all-zero x..v state stays zero forever, because xor and shifts of zero give zero.
        // counter is left out because it only offsets the output.
        require(x1 or x2 or x3 or x4 or x5 != 0) { "Initial state must have at least one non-zero element." }
        // Discards 64 outputs so sparse seeds, like the zeros passed by the two-Int constructor,
        // are mixed first.
        repeat(64) { nextInt() }
    }

    /**
     * Construct a random generator given 2 ints seeds.
     */
    constructor(seed1: Int, seed2: Int) : this(
        seed1,
        seed2,
        0,
        0,
        seed1.inv(),
        seed1 shl 10 xor (seed2 ushr 4)
    )

    override fun nextBits(bitCount: Int) = RandomUtils.takeUpperBits(nextInt(), bitCount)

    override fun nextInt(): Int {
        var t = x
        val s = y
        x = s
        y = z
        z = w
        val oldV = v
        w = oldV

        t = t xor (t ushr 2)
        t = t xor (oldV xor (oldV shl 4)) xor (t shl 1)
        v = t

        counter += 362437

        // The counter wraps on overflow, and only the returned value includes it.
        return t + counter
    }

    private companion object
}
