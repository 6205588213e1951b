/*
 * Shows one sample card from the cardslib library: onCreate builds a card with a titled header and
 * sets it on the CardViewNative in the activity_regions layout.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class Regions extends AppCompatActivity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);

        // Written fully qualified because this package has its own Card class, used by the list
        // screens.
        it.gmariotti.cardslib.library.internal.Card card = new it.gmariotti.cardslib.library.internal.Card(getApplicationContext());

        CardHeader header = new CardHeader(getApplicationContext());

        //Add Header to card
        header.setTitle("Card Title");
        card.addCardHeader(header);

        //Set Card in Cardview
        CardViewNative cardView = (CardViewNative) findViewById(R.id.carddemo);
        cardView.setCard(card);
    }
}
