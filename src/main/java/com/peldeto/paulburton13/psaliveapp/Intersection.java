/*
 * Holds a map from integer keys to Approach objects, starting empty.
 */
package com.peldeto.paulburton13.psaliveapp;

import java.util.HashMap;

public class Intersection {

    public Intersection() {

    }

    HashMap<Integer, Approach> intersections = new HashMap<>();
}
