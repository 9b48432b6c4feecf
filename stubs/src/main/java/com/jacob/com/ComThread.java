/*
 * Stand-in for JACOB's ComThread (Java-COM bridge). The real one loads a Windows native
 * library; here there is no COM apartment to set up, so both calls do nothing.
 */
package com.jacob.com;

public class ComThread {

    public static void InitSTA() {
    }

    public static void Release() {
    }
}
