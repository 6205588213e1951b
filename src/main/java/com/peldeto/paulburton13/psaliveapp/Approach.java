/*
 * Maps approach ids to their Maneuver lists and turns one approach's list into parallel lists of
 * signal groups or maneuver strings, kept in list order; an id absent from the map makes the loop
 * throw NullPointerException.
 */
package com.peldeto.paulburton13.psaliveapp;

import java.util.ArrayList;
import java.util.HashMap;

public class Approach {
    HashMap<Integer, ArrayList<Maneuver>> approaches = new HashMap<>();

    public ArrayList<Integer> returnGroups(int id) {
        ArrayList<Integer> ret = new ArrayList<>();
        for(Maneuver m : approaches.get(id)) {
            ret.add(m.group);
        }
        return ret;
    }

    public ArrayList<String> returnManeuvers(int id) {
        ArrayList<String> ret = new ArrayList<>();
        for(Maneuver m : approaches.get(id)) {
            ret.add(m.maneuver);
        }
        return ret;
    }
}
