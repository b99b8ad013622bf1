/*
 * Carries an int result and a String msg, which every subclass inherits.
 */
package com.v2.analysis;

public class Base1Res {
    public int result;
    public String msg;
}
