/*
 * Groups ten mutable integer lists, each starting as its own empty ArrayList.
 */
package app.calendar.view

/**
 * Defaults are created per instance, so separate objects never share a list, but copy() passes the
 * same list references on.
 */
data class ShuvokormoList(
    var bbh: MutableList<Int> = ArrayList(),
    var bbhEx: MutableList<Int> = ArrayList(),
    var anno: MutableList<Int> = ArrayList(),
    var sadh: MutableList<Int> = ArrayList(),
    var gatro: MutableList<Int> = ArrayList(),
    var sgrho: MutableList<Int> = ArrayList(),
    var grho: MutableList<Int> = ArrayList(),
    var vum: MutableList<Int> = ArrayList(),
    var bhn: MutableList<Int> = ArrayList(),
    var diksh: MutableList<Int> = ArrayList()
)
