/*
 * Pairs an approach id, -1 until assigned, with its list of maneuvers.
 */
package com.peldeto.paulburton13.psaliveapp;

import java.util.ArrayList;

public class ApproachObject {
    int id = -1;
   ArrayList<Maneuver> maneuvers = new ArrayList<Maneuver>();
}
