/*
 * Plain holder pairing a numeric id with its list of Maneuver objects.
 */
package com.peldeto.paulburton13.psaliveapp;

import java.util.ArrayList;

public class SignalGroup {
    ArrayList<Maneuver> maneuvers;
    int id;
}
