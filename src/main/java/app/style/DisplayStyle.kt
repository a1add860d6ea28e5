/*
 * Holds mutable display attributes: a label, several byte fields, tags, width and height, all
 * starting as null, zero or empty.
 */
package app.style

class DisplayStyle()
{
    var label: String? = null
    var kind: Byte = 0
    var kind2: Byte = 0
    var level: Byte = 0
    var grade: Byte = 0
    var mode: Byte = 0
    var phase: Byte = 0
    var tags: Array<String> = arrayOf()
    var width: Int = 0
    var height: Int = 0
}
