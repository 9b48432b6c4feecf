package com.solrolin.epbrnt.ui;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * The tool bar of a document form: New, Edit, Save and Cancel of the document, stepping through
 * the documents the form was opened with, and Transfer. The header module gives the buttons
 * their actions; the bound properties tell whether the form is being edited and the status of the
 * document shown.
 */
public class HeaderRecordNavigationToolBar extends JToolBar {

    private final JButton newButton = new JButton("New");
    private final JButton editButton = new JButton("Edit");
    private final JButton saveButton = new JButton("Save");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton gotoFirstButton = new JButton("|<");
    private final JButton gotoPreviousButton = new JButton("<");
    private final JTextField positionTextField = new JTextField(6);
    private final JButton gotoNextButton = new JButton(">");
    private final JButton gotoLastButton = new JButton(">|");
    private final JButton transferButton = new JButton("Transfer");
    private Boolean specifiedComponentAvailability = Boolean.FALSE;
    private Character specifiedDocumentStatusFlg;
    private boolean documentStored;
    private int position = -1;
    private int count;

    public HeaderRecordNavigationToolBar() {
        setFloatable(false);
        newButton.setName("newButton");
        editButton.setName("editButton");
        saveButton.setName("saveButton");
        cancelButton.setName("cancelButton");
        gotoFirstButton.setToolTipText("First");
        gotoPreviousButton.setToolTipText("Previous");
        gotoNextButton.setToolTipText("Next");
        gotoLastButton.setToolTipText("Last");
        positionTextField.setEditable(false);
        positionTextField.setHorizontalAlignment(JTextField.CENTER);
        positionTextField.setMaximumSize(new Dimension(80, 23));
        add(newButton);
        add(editButton);
        add(saveButton);
        add(cancelButton);
        addSeparator();
        add(gotoFirstButton);
        add(gotoPreviousButton);
        add(positionTextField);
        add(gotoNextButton);
        add(gotoLastButton);
        addSeparator();
        add(transferButton);
        transferButton.setEnabled(false);
        updateButtons();
    }

    /**
     * Tells the tool bar whether a stored document is shown and where it stands among the
     * documents the form steps through.
     *
     * @param position the index of the shown document in the list, or -1
     * @param count the number of documents in the list
     */
    public void setNavigation(boolean documentStored, int position, int count) {
        this.documentStored = documentStored;
        this.position = position;
        this.count = count;
        positionTextField.setText(count == 0 ? "" : (position < 0 ? "-" : String.valueOf(position + 1)) + " / " + count);
        updateButtons();
    }

    /**
     * While editing only Save and Cancel work; otherwise New, Edit of a stored active document and
     * the steps to the documents before and after the shown one.
     */
    private void updateButtons() {
        boolean editing = Boolean.TRUE.equals(specifiedComponentAvailability);
        boolean active = specifiedDocumentStatusFlg != null && specifiedDocumentStatusFlg.charValue() == 'A';
        newButton.setEnabled(!editing);
        editButton.setEnabled(!editing && documentStored && active);
        saveButton.setEnabled(editing);
        cancelButton.setEnabled(editing);
        gotoFirstButton.setEnabled(!editing && position > 0);
        gotoPreviousButton.setEnabled(!editing && position > 0);
        gotoNextButton.setEnabled(!editing && position >= 0 && position < count - 1);
        gotoLastButton.setEnabled(!editing && position >= 0 && position < count - 1);
    }

    public AbstractButton getNewButton() {
        return newButton;
    }

    public AbstractButton getEditButton() {
        return editButton;
    }

    public AbstractButton getSaveButton() {
        return saveButton;
    }

    public AbstractButton getCancelButton() {
        return cancelButton;
    }

    public AbstractButton getGotoFirstButton() {
        return gotoFirstButton;
    }

    public AbstractButton getGotoPreviousButton() {
        return gotoPreviousButton;
    }

    public JTextField getPositionTextField() {
        return positionTextField;
    }

    public AbstractButton getGotoNextButton() {
        return gotoNextButton;
    }

    public AbstractButton getGotoLastButton() {
        return gotoLastButton;
    }

    public AbstractButton getTransferButton() {
        return transferButton;
    }

    /**
     * True while the document is being edited.
     */
    public Boolean getSpecifiedComponentAvailability() {
        return specifiedComponentAvailability;
    }

    public void setSpecifiedComponentAvailability(Boolean specifiedComponentAvailability) {
        Boolean old = this.specifiedComponentAvailability;
        this.specifiedComponentAvailability = specifiedComponentAvailability;
        updateButtons();
        firePropertyChange("specifiedComponentAvailability", old, specifiedComponentAvailability);
    }

    public Character getSpecifiedDocumentStatusFlg() {
        return specifiedDocumentStatusFlg;
    }

    public void setSpecifiedDocumentStatusFlg(Character specifiedDocumentStatusFlg) {
        Character old = this.specifiedDocumentStatusFlg;
        this.specifiedDocumentStatusFlg = specifiedDocumentStatusFlg;
        updateButtons();
        firePropertyChange("specifiedDocumentStatusFlg", old, specifiedDocumentStatusFlg);
    }
}
