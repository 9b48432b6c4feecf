package com.bririren.framework;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

/**
 * User interface state shared by every view: the dialog style, the table look and the last
 * pointer movement, which the shell's idle timer watches.
 */
public final class UISetting {

    private static int dialogStyle = -1;
    private static Point lastMousePoint;
    private static Date lastMouseTime;

    public static void setDialogStyle(int dialogStyle) {
        UISetting.dialogStyle = dialogStyle;
    }

    public static synchronized Point getLastMousePoint() {
        return lastMousePoint;
    }

    public static synchronized void setLastMousePoint(Point lastMousePoint) {
        UISetting.lastMousePoint = lastMousePoint;
    }

    public static synchronized Date getLastMouseTime() {
        return lastMouseTime;
    }

    public static synchronized void setLastMouseTime(Date lastMouseTime) {
        UISetting.lastMouseTime = lastMouseTime;
    }

    public static Color getTableGridColor() {
        return new Color(222, 222, 222);
    }

    public static boolean isTableOpaque() {
        return false;
    }

    private UISetting() {
    }
}
