/*
 * A plain data holder pairing a group number with a maneuver string.
 */
package com.peldeto.paulburton13.psaliveapp;

public class Maneuver {
    int group;
    String maneuver;
}
