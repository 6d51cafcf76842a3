/*
 * Holds a compile-time constant flag; isEnabled can only return true.
 */
package com.brinedor.weather.widget;

/**
 * Turns the weather requests and the periodic alarm on or off. Nothing turns it off.
 */
public class ServiceSwitch {

    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
