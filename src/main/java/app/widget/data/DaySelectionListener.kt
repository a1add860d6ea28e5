package app.widget.data

/**
 * Marks the month pages whose day cells can be selected.
 */
interface DaySelectionListener
