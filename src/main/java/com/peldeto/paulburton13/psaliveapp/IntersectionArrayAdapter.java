/*
 * List adapter for Card items that keeps its own cardList as the data the list reads. getCount,
 * getItem and getData all use cardList, so a caller can swap or clear that list directly. add and
 * addCard append to both cardList and the superclass list. getView inflates or reuses a row,
 * applies a condensed font from assets, hides and disables the row button, and shows the card's
 * first line.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IntersectionArrayAdapter extends ArrayAdapter<Card> {

    private static final String TAG = "CardArrayAdapter";
    List<Card> cardList = new ArrayList<>();

    Context context;

    /**
     * Filled only by addCard, not by add or by direct assignment of cardList.
     */
    ArrayList<Integer> index = new ArrayList<>();

    static class CardViewHolder {

        TextView line1;
        Button b;
    }

    public IntersectionArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

    }


    //adds a card to the list and records its position in the index list
    public void addCard(Card object) {
        cardList.add(object);
        // Stores the position that indexOf reports for the card just appended.
        index.add(cardList.indexOf(object));
        super.add(object);
    }

    //adds a card to the list, using the superclass above
    @Override
    public void add(Card object) {
        cardList.add(object);
        super.add(object);
    }

    //simple function to check whether an input is an integer
    public static boolean isInteger(String str) {
        boolean isItInteger = false;
        try {
            // parseInt throws NumberFormatException for input such as "4.2", "" or null, which
            // leaves the result false, while "42" gives true.
            Integer.parseInt(str);
            isItInteger = true;
        } catch(NumberFormatException e){

        }
        return isItInteger;
    }

    Button button;


    @Override
    public int getCount() {
        // Counting cardList rather than the superclass list means a list assigned straight to
        // cardList is what the view shows.
        return this.cardList.size();
    }

    public List<Card> getData() {
        return this.cardList;
    }

    @Override
    public Card getItem(int index) {
        return this.cardList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CardViewHolder viewHolder;
        // Both branches rebuild the holder with findViewById, so a recycled row is reused as is
        // and only its child views are looked up again.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_card2, parent, false);
            viewHolder = new CardViewHolder();
            viewHolder.line1 = (TextView) row.findViewById(R.id.line1);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            viewHolder.line1.setTypeface(font);
            viewHolder.b = (Button) row.findViewById(R.id.region_db);
            // After each bind, this field points at the button of the row bound most recently.
            button = viewHolder.b;
            viewHolder.b.setEnabled(false);
            viewHolder.b.setVisibility(View.INVISIBLE);
            Card card = getItem(position);
            viewHolder.line1.setText(card.getLine1());

        } else {
            viewHolder = new CardViewHolder();
            viewHolder.line1 = (TextView) row.findViewById(R.id.line1);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            viewHolder.line1.setTypeface(font);
            viewHolder.b = (Button) row.findViewById(R.id.region_db);
            button = viewHolder.b;
            viewHolder.b.setEnabled(false);
            viewHolder.b.setVisibility(View.INVISIBLE);
            Card card = getItem(position);
            viewHolder.line1.setText(card.getLine1());

        }
        return row;
    }

    public Bitmap decodeToBitmap(byte[] decodedByte) {
        // Decodes the whole array from offset 0; BitmapFactory returns null when the bytes are not
        // a decodable image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
