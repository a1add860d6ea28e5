/*
 * Exposes an untyped value together with a readiness flag.
 */
package calendar.ui

interface Holder {
    fun getValue(): Any
    fun isReady(): Boolean
}
