/*
 * Collects class-and-initializer entries in order and turns them into a MultiViewModelFactory.
 * build copies the list into an array, so entries added later don't reach factories already built.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelFactoryBuilder
{
    private val initializers: MutableList<InitializerEntry<*>> = mutableListOf()

    fun <T: ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T)
    {
        // Stores the Java Class because the factory compares against Class, not KClass.
        initializers.add(
            InitializerEntry(
                clazz.java,
                initializer))
    }

    fun build(): ViewModelProvider.Factory
    {
        return MultiViewModelFactory(
            *initializers.toTypedArray())
    }
}
