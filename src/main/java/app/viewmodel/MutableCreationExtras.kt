package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Starts as a copy of initialExtras; set changes this object only.
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty):
    CreationExtras()
{
    init
    {
        // asMap() is typed read-only; the map behind it is mutable.
        @Suppress("UNCHECKED_CAST")
        (asMap() as MutableMap<CreationExtras.Key<*>,Any?>).putAll(initialExtras.asMap())
    }

    /**
     * Setting a key that is already present replaces its value.
     */
    fun <T> set(
        key: CreationExtras.Key<T>,
        value: T)
    {
        // asMap() is typed read-only; the map behind it is mutable.
        @Suppress("UNCHECKED_CAST")
        (asMap() as MutableMap<CreationExtras.Key<*>,Any?>)[key] = value
    }
}
