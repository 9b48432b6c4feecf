/*
 * Wraps an AdvancedQueryBuilder in a dialog with OK and Cancel buttons. The caller reads
 * isCancelled after the dialog closes and, when it is false, takes the clauses from
 * getAdvancedQueryBuilder. prepare must be called on that builder before it offers any field.
 */
package com.solrolin.epbaqb.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The dialog of the query builder. OK keeps the clauses built; Cancel or the close box drops them.
 */
public class AdvancedQueryBuilderDialog extends JDialog {

    private final AdvancedQueryBuilder advancedQueryBuilder = new AdvancedQueryBuilder();
    private final JButton okButton = new JButton("OK");
    /**
     * Starts true and only OK clears it, so closing the window with the close box counts as
     * cancelled.
     */
    private boolean cancelled = true;

    public AdvancedQueryBuilderDialog(Frame owner, boolean modal) {
        super(owner, "Assemble SQL", modal);
        okButton.setName("okButton");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before dispose so the flag is final by the time a modal caller resumes.
                cancelled = false;
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel also empties the builder's lists, so clauses read afterwards are empty;
                // the close box does not do this.
                advancedQueryBuilder.clear();
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(advancedQueryBuilder, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(560, 420);
        setLocationRelativeTo(owner);
    }

    public AdvancedQueryBuilder getAdvancedQueryBuilder() {
        return advancedQueryBuilder;
    }

    /**
     * Whether the dialog was closed other than with OK.
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
