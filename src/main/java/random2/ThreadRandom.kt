/*
 * Implements AbstractRandom by delegating each call to the calling thread's ThreadLocalRandom, so
 * range results exclude the upper bound.
 */
package random2

import random.AbstractRandom
import java.util.concurrent.ThreadLocalRandom

class ThreadRandom : AbstractRandom() {
    override fun nextIntInRange(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun getRandom(): java.util.Random {
        return ThreadLocalRandom.current()
    }
}
