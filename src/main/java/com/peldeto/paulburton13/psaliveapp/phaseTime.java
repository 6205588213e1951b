/*
 * Mutable holder pairing a signal phase number, its time, a color string and a confidence value
 * with the DecoView and TextView that display them. The fields are public and can also be reached
 * through getters and setters.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;

public class phaseTime {
    /**
     * Starts at -1 until setTime is called, so an unset time differs from zero.
     */
    public int time = -1;
    public int phase;
    public String color;
    public DecoView view;
    public TextView text;
    public int confidence;


    public int getConfidence(){
        return confidence;
    }

    public void setConfidence(int c){
        confidence = c;
    }

    public int getPhase() {
        return phase;
    }

    public int getTime() {
        return time;
    }

    public String getColor() {
        return color;
    }

    public DecoView getView() {
        return view;
    }

    public TextView getText() {
        return text;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setView(DecoView view) {
        this.view = view;
    }

    public void setText(TextView text) {
        this.text = text;
    }
}
