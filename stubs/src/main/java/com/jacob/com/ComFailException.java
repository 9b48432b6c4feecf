/*
 * Stand-in for JACOB's ComFailException: a COM call that failed.
 */
package com.jacob.com;

public class ComFailException extends RuntimeException {

    public ComFailException(String message) {
        super(message);
    }
}
