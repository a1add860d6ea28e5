/*
 * Receives Int progress values and answers whether a given value counts as done.
 */
package app.tornevel

interface ProgressListener {
    fun onProgress(mapping: Int)
    fun isDone(mapping: Int): Boolean
}
