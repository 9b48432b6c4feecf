package com.bririren.shell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A row or column of options, each an icon and a text. A selectable view keeps one option
 * selected, like a set of tabs; its listeners hear the selection model itself, so the event
 * source is a ListSelectionModel.
 */
class ToggleView extends JPanel {

    private static final Color FOREGROUND_SELECTED = Color.WHITE;
    private static final Color FOREGROUND_UNSELECTED = Color.BLACK;
    private static final Color BACKGROUND_SELECTED = new Color(0, 162, 232);
    private static final Color BACKGROUND_CUSTOMIZED = new Color(235, 235, 235);

    private final JLabel[] optionLabels;
    private final boolean selectable;
    private final DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
    private final ListSelectionListener repaintListener;
    private boolean customizedBackground = true;
    private int rowHeight = 22;

    /**
     * @param options the texts of the options
     * @param icons the icons of the options, or null
     * @param horizontal true to lay the options out side by side, false one below the other
     * @param selectable true to let the user select an option
     */
    ToggleView(Object[] options, Icon[] icons, boolean horizontal, boolean selectable) {
        this.selectable = selectable;
        this.optionLabels = new JLabel[options.length];
        setLayout(horizontal ? new GridLayout(1, options.length) : new GridLayout(options.length, 1));
        setOpaque(false);
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            final JLabel label = new JLabel(options[i] == null ? null : options[i].toString());
            label.setIcon(icons == null ? null : icons[i]);
            label.setFont(label.getFont().deriveFont(Font.PLAIN));
            label.setHorizontalAlignment(horizontal ? SwingConstants.CENTER : SwingConstants.LEADING);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            label.setForeground(FOREGROUND_UNSELECTED);
            label.setBackground(BACKGROUND_SELECTED);
            if (selectable) {
                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        setSelectedIndex(index);
                    }
                });
            }
            optionLabels[i] = label;
            add(label);
        }
        repaintListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                paintSelection();
            }
        };
        selectionModel.addListSelectionListener(repaintListener);
    }

    void setCustomizedBackground(boolean customizedBackground) {
        this.customizedBackground = customizedBackground;
        repaint();
    }

    void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        revalidate();
    }

    void setOption(int index, Object text) {
        optionLabels[index].setText(text == null ? null : text.toString());
    }

    /**
     * Selects the option; nothing is fired when it is selected already.
     */
    void setSelectedIndex(int index) {
        if (!selectable || index == getSelectedIndex() || index < 0 || index >= optionLabels.length) {
            return;
        }
        selectionModel.setSelectionInterval(index, index);
    }

    int getSelectedIndex() {
        return selectionModel.getMinSelectionIndex();
    }

    void addToggleViewListener(ListSelectionListener listener) {
        selectionModel.addListSelectionListener(listener);
    }

    void cleanup() {
        for (ListSelectionListener listener : selectionModel.getListSelectionListeners()) {
            selectionModel.removeListSelectionListener(listener);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        final int rows = ((GridLayout) getLayout()).getRows();
        return new Dimension(size.width, Math.max(size.height, rows * rowHeight));
    }

    /**
     * Narrower than the texts, which are cut short, so the view fits the width it is given.
     */
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(0, getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (customizedBackground) {
            g.setColor(BACKGROUND_CUSTOMIZED);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    private void paintSelection() {
        final int selectedIndex = getSelectedIndex();
        for (int i = 0; i < optionLabels.length; i++) {
            optionLabels[i].setOpaque(i == selectedIndex);
            optionLabels[i].setForeground(i == selectedIndex ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        }
        repaint();
    }
}
