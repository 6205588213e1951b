package com.peldeto.paulburton13.psaliveapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One lane arrow of an approach with its countdown below it. The arrow art is light, so setHue
 * tints it with the bulb colour (green or red) and the seconds stay readable in white.
 */
public class DoubleImageView extends LinearLayout {
    ImageView arrow;
    TextView text;
    int hue = Color.WHITE;

    public DoubleImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        arrow = new ImageView(context);
        addView(arrow);

        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public void setRightDrawableResource(int resource) {
        arrow.setImageResource(resource);
    }

    // Multiplying keeps the arrow's shape and transparent edges and gives it the bulb colour.
    public void setHue(int colour) {
        hue = colour;
        arrow.setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
    }

    public void setText(String s) {
        text.setText(s);
    }

    public int getHue() {
        return hue;
    }

    public String getText() {
        return text.getText().toString();
    }
}
