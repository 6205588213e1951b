/*
 * Immutable pairing of one text line and an integer color, read back through two getters.
 */
package com.peldeto.paulburton13.psaliveapp;

public class Card {

    private String line1;
    private int color;
    public Card(String line1, int color) {
        this.line1 = line1;
        this.color = color;
    }

    public String getLine1() {
        return this.line1;
    }
    public int getColor() {
        return this.color;
    }
}
