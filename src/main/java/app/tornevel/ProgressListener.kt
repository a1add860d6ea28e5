package app.tornevel

internal interface ProgressListener {
    fun onProgress(mapping: Int)
    fun isDone(mapping: Int): Boolean
}
