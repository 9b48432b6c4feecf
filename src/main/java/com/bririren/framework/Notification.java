/*
 * Holds a notification's fixed message, title, type and user object, plus two mutable flags, popup
 * and acknowledged, which only their setters change.
 */
package com.bririren.framework;

/**
 * A notification for the user: type 0 message, 1 alert, 2 note, 3 bulletin. A popup notification
 * was seen before and is not listed again.
 */
public class Notification {

    private final String message;
    private final String title;
    private final int type;
    /**
     * Passed on untouched to whoever handles the notification; the constructor accepts null.
     */
    private final Object userObject;
    /**
     * Both flags start false.
     */
    private boolean popup;
    private boolean acknowledged;

    public Notification(String message, String title, int type, Object userObject) {
        this.message = message;
        this.title = title;
        this.type = type;
        this.userObject = userObject;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Object getUserObject() {
        return userObject;
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
