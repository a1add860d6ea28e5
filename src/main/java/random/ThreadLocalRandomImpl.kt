/*
 * Gives AbstractRandom its Random by calling implStorage.get() on every access of random.
 */
package random

import java.util.Random

class ThreadLocalRandomImpl : AbstractRandom() {
    private val implStorage: RandomHolder = RandomHolder()

    override val random: Random
        get() = implStorage.get()
}
