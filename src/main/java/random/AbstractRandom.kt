package random

import java.util.Random

/**
 * Subclasses supply only a java.util.Random; every method here draws from it.
 */
abstract class AbstractRandom : RandomSource() {

    /**
     * Returns an [Int] holding [bitCount] random bits, with zeros in all other bits.
     */
    override fun nextBits(bitCount: Int) = RandomUtils.takeUpperBits(random.nextInt(), bitCount)

    override fun nextInt() = random.nextInt()

    override fun nextLong() = random.nextLong()

    abstract val random: Random
}
