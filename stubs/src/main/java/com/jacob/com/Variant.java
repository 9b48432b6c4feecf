/*
 * Stand-in for JACOB's Variant: holds one value passed to or returned from a COM call.
 */
package com.jacob.com;

public class Variant {

    private final Object value;

    public Variant(boolean value) {
        this.value = value;
    }

    public Variant(int value) {
        this.value = value;
    }

    Variant(Object value) {
        this.value = value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }
}
