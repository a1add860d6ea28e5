/*
 * Lists eleven day categories and maps each one to an integer index and to a localized label read
 * from string resources through a Context.
 */
package app.calendar.view

import android.content.Context
import app.resources.ResourceIds

enum class DayCategory
{
    ALL,
    SPECIALS,
    BIBAHO,
    EXTRABIBAHO,
    SADH,
    ANNO,
    GATROHORID,
    GRIHOPROB,
    DIKSHA,
    GRIHOAROMVO,
    VUMI;

    fun getIndex() : Int
    {
        // ALL and SPECIALS share -1, and GRIHOAROMVO and DIKSHA are swapped against declaration
        // order, so ordinal cannot stand in for this index.
        return when(this)
        {
            ALL -> -1
            SPECIALS -> -1
            BIBAHO -> 0
            EXTRABIBAHO -> 1
            SADH -> 2
            ANNO -> 3
            GATROHORID -> 4
            GRIHOPROB -> 5
            DIKSHA -> 7
            GRIHOAROMVO -> 6
            VUMI -> 8
        }
    }

    fun getLabel(context: Context) : String
    {
        // Each call resolves the label through context.getString, so the label follows the current
        // locale.
        return when(this)
        {
            ALL -> context.getString(ResourceIds.ALL_DAYS)
            SPECIALS -> context.getString(ResourceIds.TITLE_SPECIAL_DAY_FILTER)
            BIBAHO -> context.getString(ResourceIds.BIBAH)
            EXTRABIBAHO -> context.getString(ResourceIds.TITLE_EXTRA_MARRIAGE)
            SADH -> context.getString(ResourceIds.TITLE_SADH)
            ANNO -> context.getString(ResourceIds.TITLE_ANNOPRASON)
            GATROHORID -> context.getString(ResourceIds.TITLE_GATROHORID)
            GRIHOPROB -> context.getString(ResourceIds.TITLE_GRIHOPROB)
            DIKSHA -> context.getString(ResourceIds.TITLE_DIKSHA)
            GRIHOAROMVO -> context.getString(ResourceIds.TITLE_GRIHAROMVO)
            VUMI -> context.getString(ResourceIds.TITLE_VUMI)
        }
    }
}
