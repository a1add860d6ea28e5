/*
 * Has no default methods, so an implementer must handle both the tap and the data change.
 */
package app.cards

import android.view.View

/**
 * Told of a tap on a card (the card's view and its id) and of a change in the cards' data.
 */
interface CardClickListener {
    fun onCardClick(card: View, id: String)
    fun onDataChanged()
}
