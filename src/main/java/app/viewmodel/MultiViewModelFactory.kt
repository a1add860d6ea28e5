/*
 * Creates a ViewModel by finding the entry whose class equals the requested class and calling its
 * function with the given extras. An unknown class throws IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("UNCHECKED_CAST")
class MultiViewModelFactory(
    vararg initializers: InitializerEntry<*>):
    ViewModelProvider.Factory
{
    private val initializers = initializers

    override fun <T: ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras): T
    {
        var viewModel: T? = null

        // Every entry is scanned, so if a class appears twice, the last match wins.
        for (initializer in initializers)
        {
            if (initializer.clazz == modelClass)
            {
                val instantiator = initializer.initializer
                viewModel = instantiator.invoke(extras) as? T
            }
        }

        if (viewModel == null)
        {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return viewModel
    }
}
