/*
 * Plain holder of four ints naming an intersection, approach, maneuver and signal group.
 */
package com.peldeto.paulburton13.psaliveapp;

public class TopoObject {
    int intersection;
    int approach;
    int maneuver;
    int signal_group;
}
