/*
 * Stand-in for CardViewNative of cardslib (it.gmariotti.cardslib), which no registry here serves:
 * a light card, declared in a layout, that shows its card's header title.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends FrameLayout {
    private final TextView title;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.parseColor("#212121"));
        title.setTextSize(18);
        addView(title);
    }

    public void setCard(Card card) {
        if (card.getCardHeader() != null) {
            title.setText(card.getCardHeader().getTitle());
        } else {
            title.setText("");
        }
    }
}
