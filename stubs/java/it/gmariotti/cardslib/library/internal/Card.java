/*
 * Stand-in for Card of cardslib (it.gmariotti.cardslib), which no registry here serves: a card
 * that holds its header.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private CardHeader header;

    public Card(Context context) {
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public CardHeader getCardHeader() {
        return header;
    }
}
