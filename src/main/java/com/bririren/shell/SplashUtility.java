package com.bririren.shell;

import java.awt.Window;

import javax.swing.JWindow;

/**
 * Shows the splash view in an undecorated window while the program starts, with a line of
 * progress text and a bar; it is hidden before the first dialog comes up.
 */
class SplashUtility {

    private static Window window;
    private static SplashView splashView;

    static synchronized void show() {
        if (window != null) {
            return;
        }
        splashView = new SplashView();
        JWindow splashWindow = new JWindow();
        splashWindow.getContentPane().add(splashView);
        splashWindow.pack();
        splashWindow.setLocationRelativeTo(null);
        splashWindow.setVisible(true);
        window = splashWindow;
    }

    static synchronized void update(String text, int currentStep, int totalStep) {
        if (splashView != null) {
            splashView.update(text, currentStep, totalStep);
        }
    }

    static synchronized void hide() {
        if (window != null) {
            window.dispose();
        }
        window = null;
        splashView = null;
    }

    private SplashUtility() {
    }
}
