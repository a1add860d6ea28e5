/*
 * Calls Throwable.addSuppressed through reflection, with the method looked up once in
 * SuppressedMethods, so the call is skipped on runtimes without it. createLogger returns a new b_2
 * typed as c_2, and both methods are open to subclasses.
 */
package app.throwable

import java.lang.reflect.Method
import random.b_2
import random.c_2
import v9.E

open class ThrowableCompat {

    open fun createLogger(): c_2 =
        b_2()

    open fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        // A null lookup turns the call into a no-op instead of an error.
        val method =
            SuppressedMethods.addSuppressedMethod
                ?: return

        method.invoke(cause, exception)
    }

    // Throwable methods resolved by reflection; null where the runtime lacks them.
    private object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "addSuppressed" &&
                        method.parameterTypes
                            .E() ==
                        Throwable::class.java
            }

        @JvmField
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
    }

}
