/*
 * Eager singleton with no fields; the private constructor leaves getInstance as the only way in.
 */
package com.peldeto.paulburton13.psaliveapp;

public class SharedData {

    private static SharedData _instance = new SharedData();

    public static SharedData getInstance() {
        return _instance;
    }

    private SharedData() {
    }
}
