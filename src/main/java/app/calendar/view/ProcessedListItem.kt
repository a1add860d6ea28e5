/*
 * Plain data record whose only reassignable fields are today, specials and shuvoList, and both
 * lists may be null.
 */
package app.calendar.view

import com.talmelio.v2.help.database.model.CellData

/**
 * Data-class equality and copy() cover all eleven fields.
 */
data class ProcessedListItem(
    val dayStr: String,
    val weekIndex: Int,
    val secMon: String,
    var today: Boolean,

    val day: Int,
    val secMonText: String,
    val secYear: String,
    var specials: List<CellData>?,
    var shuvoList: List<Int>?,
    val secSat: Boolean,
    val forSat: Boolean
)
