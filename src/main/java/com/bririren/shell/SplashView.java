/*
 * Builds a fixed 450x320 splash panel that shows a background image, a status line and a thin red
 * progress bar. Callers report progress through update, which sets the text and stretches the bar
 * across the panel width.
 */
package com.bririren.shell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SplashView extends JPanel {

    SplashView() {
        initComponents();
        postInit();
    }

    public void update(String text, int currentStep, int totalStep) {
        textLabel.setText(text);

        // Adding 0d forces floating-point division; integer division would keep the bar at zero
        // until the last step. For example, step 3 of 12 gives 0.25, so the width is 112.
        double percentage = (currentStep + 0d) / totalStep;
        int width = (int) (VIEW_SIZE.getWidth() * percentage);

        progressLabel.setSize(
            new Dimension(width, progressLabel.getSize().height));
    }

    private void postInit() {
        setMaximumSize(VIEW_SIZE);
        setMinimumSize(VIEW_SIZE);
        setPreferredSize(VIEW_SIZE);
        setSize(VIEW_SIZE);
    }

    private void initComponents() {
        textLabel = new JLabel();
        progressLabel = new JLabel();
        iconLabel = new JLabel();

        // With no layout manager, the explicit bounds are final, so update can resize the bar
        // directly.
        setLayout(null);

        textLabel.setFont(new Font("Tahoma", Font.PLAIN, 9));
        textLabel.setForeground(new Color(255, 255, 255));
        add(textLabel);
        textLabel.setBounds(10, 300, 430, 15);

        progressLabel.setBackground(new Color(255, 0, 0));
        progressLabel.setOpaque(true);
        add(progressLabel);
        progressLabel.setBounds(0, 318, 0, 2);

        iconLabel.setIcon(new ImageIcon(
            getClass().getResource("/com/bririren/shell/resource/splash.png")));
        // Added last, the icon takes the lowest z-order and is painted beneath the text and bar.
        add(iconLabel);
        iconLabel.setBounds(0, 0, 450, 320);
    }

    private static final Dimension VIEW_SIZE = new Dimension(450, 320);

    private JLabel iconLabel;
    private JLabel progressLabel;
    private JLabel textLabel;

}
