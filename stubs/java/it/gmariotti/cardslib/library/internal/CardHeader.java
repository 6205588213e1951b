/*
 * Stand-in for CardHeader of cardslib (it.gmariotti.cardslib), which no registry here serves: the
 * title of a card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardHeader {
    private String title;

    public CardHeader(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
