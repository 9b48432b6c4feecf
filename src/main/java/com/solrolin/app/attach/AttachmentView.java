/*
 * Shows a modal Swing dialog with a single-selection table of attachment records and buttons that
 * open or save their files, plus, in add mode, a name field and an upload button. The private
 * attachments list is the shared state: the table model reads it on every call, addAttachment
 * appends to it and fires a data change, and the selected table row is mapped back into it.
 * Uploads take the org, location and user from the ApplicationHome and go through
 * EPBRemoteFunctionCall, and downloads go by the record's FILE_ID. Open writes the file to a
 * temporary folder and hands it to the desktop, while Save As writes it where the user picks.
 */
package com.solrolin.app.attach;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.View;
import com.bririren.pst.entity.EpAttach;
import com.bririren.rfc.EPBRemoteFunctionCall;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The attachment dialog: lists EpAttach records and opens or saves their files, or adds new
 * attachments. The files are kept by the application server, each under the FILE_ID of its
 * EP_ATTACH row.
 */
public class AttachmentView extends View {

    /**
     * Shows the modal attachment dialog.
     *
     * @param applicationHome the home of the calling application; new attachments belong to its org
     * @param entities the EpAttach records to show, or null
     * @param existing true to show the records, false to add new attachments
     */
    public static void showAttachmentDialog(final ApplicationHome applicationHome, final List<Object> entities, final boolean existing) {
        final AttachmentView attachmentView = new AttachmentView(applicationHome, entities, existing);
        // The owner is the application's active window, which can be null; setLocationRelativeTo
        // then centres the dialog on the screen. Because the dialog is application-modal,
        // setVisible blocks until it is closed.
        final JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                attachmentView.bundle.getString("TITLE_ATTACHMENT"), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(attachmentView);
        dialog.setSize(640, 360);
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Stores the file as a new attachment of the home org through the server.
     *
     * @param name the name shown for the attachment; the file name when empty
     * @return the stored record, or null when the server refused it
     */
    EpAttach addAttachment(final File file, final String name) throws Exception {
        final EpAttach epAttach = new EpAttach();
        epAttach.setSrcOrgId(applicationHome.getOrgId());
        epAttach.setSrcLocId(applicationHome.getLocId());
        epAttach.setFileName(file.getName());
        // The name is trimmed, so "  Invoice " is stored as "Invoice", while null, "" or "   "
        // fall back to the file name.
        epAttach.setName(name == null || name.trim().length() == 0 ? file.getName() : name.trim());
        epAttach.setCreateDate(new Date());
        epAttach.setCreateUserId(applicationHome.getUserId());
        // The whole file is read into memory and sent together with the filled record.
        final Properties reply = EPBRemoteFunctionCall.uploadAttachment(applicationHome.getOrgId(), applicationHome.getUserId(),
                epAttach, Files.readAllBytes(file.toPath()));
        if (!EPBRemoteFunctionCall.isPositiveResponse(reply)) {
            LOG.error("attachment not stored: " + reply);
            return null;
        }
        // The record key and file id come from the server's reply. A positive reply without
        // REC_KEY makes the BigDecimal constructor throw, so the record is then neither listed nor
        // returned.
        epAttach.setRecKey(new BigDecimal(reply.getProperty("REC_KEY")));
        epAttach.setFileId(reply.getProperty("FILE_ID"));
        // Appending and then firing a data change makes the new row appear in the table at once.
        attachments.add(epAttach);
        tableModel.fireTableDataChanged();
        return epAttach;
    }

    /**
     * Writes the attachment's file, as the server keeps it, to the target.
     *
     * @return the target, or null when the server has no file for the record
     */
    File saveAttachment(final EpAttach epAttach, final File target) throws Exception {
        final byte[] content = EPBRemoteFunctionCall.downloadAttachment(epAttach.getFileId());
        if (content == null) {
            return null;
        }
        Files.write(target.toPath(), content);
        return target;
    }

    List<EpAttach> getAttachments() {
        // A copy, so callers cannot change the list the table shows.
        return new ArrayList<EpAttach>(attachments);
    }

    private EpAttach getSelectedAttachment() {
        final int row = table.getSelectedRow();
        // Converts the view row to the model row, since the two differ once the table is sorted or
        // filtered. A row of -1 means nothing is selected.
        return row < 0 ? null : attachments.get(table.convertRowIndexToModel(row));
    }

    private void doAdd() {
        final JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // A null result, meaning the server refused the file, and any exception both end in
            // the same not-stored message.
            if (addAttachment(fileChooser.getSelectedFile(), nameField.getText()) == null) {
                showMessage("MESSAGE_NOT_STORED", fileChooser.getSelectedFile().getName());
            } else {
                // The name field is cleared only after a successful upload, so after a failure the
                // same name can be used again.
                nameField.setText("");
            }
        } catch (Throwable throwable) {
            LOG.error("error adding attachment", throwable);
            showMessage("MESSAGE_NOT_STORED", fileChooser.getSelectedFile().getName());
        }
    }

    private void doOpen() {
        final EpAttach epAttach = getSelectedAttachment();
        if (epAttach == null) {
            return;
        }
        File file = null;
        try {
            // Each open uses a fresh temporary folder, so two attachments with the same file name
            // do not overwrite each other. Files registered with deleteOnExit are deleted in
            // reverse order of registration, so registering the folder first lets the file go
            // before its then empty folder when the JVM exits.
            final File folder = Files.createTempDirectory("attach").toFile();
            folder.deleteOnExit();
            // Without a FILE_NAME, the file is named by its FILE_ID.
            file = saveAttachment(epAttach, new File(folder, epAttach.getFileName() == null ? epAttach.getFileId() : epAttach.getFileName()));
            if (file == null) {
                showMessage("MESSAGE_NO_FILE", epAttach.getFileId());
                return;
            }
            file.deleteOnExit();
            Desktop.getDesktop().open(file);
        } catch (Throwable throwable) {
            // no program is known for the file here: say where it is
            LOG.error("error opening attachment", throwable);
            // When the failure comes before the file is written, file is still null and the error
            // is only logged.
            if (file != null) {
                showMessage("MESSAGE_SAVED", file.getAbsolutePath());
            }
        }
    }

    private void doSave() {
        final EpAttach epAttach = getSelectedAttachment();
        if (epAttach == null) {
            return;
        }
        final JFileChooser fileChooser = new JFileChooser();
        // Proposes the same name that Open uses: FILE_NAME, or FILE_ID when that is null.
        fileChooser.setSelectedFile(new File(epAttach.getFileName() == null ? epAttach.getFileId() : epAttach.getFileName()));
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            final File file = saveAttachment(epAttach, fileChooser.getSelectedFile());
            // Key and argument are chosen together: no file gives MESSAGE_NO_FILE with the
            // FILE_ID, otherwise MESSAGE_SAVED with the full path.
            showMessage(file == null ? "MESSAGE_NO_FILE" : "MESSAGE_SAVED", file == null ? epAttach.getFileId() : file.getAbsolutePath());
        } catch (Throwable throwable) {
            LOG.error("error saving attachment", throwable);
            showMessage("MESSAGE_NO_FILE", epAttach.getFileId());
        }
    }

    private void showMessage(final String key, final String argument) {
        // The bundle text is a MessageFormat pattern, so {0} is replaced by the argument and
        // single quotes in the text act as quote marks.
        JOptionPane.showMessageDialog(this, MessageFormat.format(bundle.getString(key), argument));
    }

    private JButton createButton(final String key, final Runnable runnable) {
        final JButton button = new JButton(bundle.getString(key));
        // The component name is the bundle key, for example "ACTION_OPEN".
        button.setName(key);
        button.addActionListener(e -> runnable.run());
        return button;
    }

    private static final Log LOG = LogFactory.getLog(AttachmentView.class);
    /**
     * The order fixes the table columns: indexes 0 to 4 match the cases in getValueAt.
     */
    private static final String[] COLUMN_KEYS = {"COLUMN_FILE_ID", "COLUMN_FILE_NAME", "COLUMN_NAME", "COLUMN_CREATE_USER_ID", "COLUMN_CREATE_DATE"};
    private final ResourceBundle bundle = ResourceBundle.getBundle("attach", BundleControl.getLibBundleControl());
    private final ApplicationHome applicationHome;
    private final List<EpAttach> attachments = new ArrayList<EpAttach>();
    private final JTextField nameField = new JTextField(24);
    /**
     * Reads attachments on every call, so any change to the list must be followed by a fire method
     * for the table to repaint it.
     */
    private final AbstractTableModel tableModel = new AbstractTableModel() {

        @Override
        public int getRowCount() {
            return attachments.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }

        @Override
        public String getColumnName(final int column) {
            return bundle.getString(COLUMN_KEYS[column]);
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final EpAttach epAttach = attachments.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return epAttach.getFileId();
                case 1:
                    return epAttach.getFileName();
                case 2:
                    return epAttach.getName();
                case 3:
                    return epAttach.getCreateUserId();
                default:
                    // Column 4 shows the create date as year-month-day hours:minutes:seconds, or
                    // null when the record has no date.
                    return epAttach.getCreateDate() == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(epAttach.getCreateDate());
            }
        }
    };
    /**
     * Declared after tableModel because field initialisers run in textual order; if it came first,
     * the model passed here would still be null.
     */
    private final JTable table = new JTable(tableModel);

    AttachmentView(final ApplicationHome applicationHome, final List<Object> entities, final boolean existing) {
        this.applicationHome = applicationHome;
        if (entities != null) {
            for (Object entity : entities) {
                // Every entity must be an EpAttach; any other type throws ClassCastException and
                // the dialog is not built.
                attachments.add((EpAttach) entity);
            }
        }
        setLayout(new BorderLayout());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // When existing is true there is no name field and no add button; Open, Save As and Close
        // appear in both modes.
        if (!existing) {
            // adding: the name the next file is stored under
            final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            namePanel.add(new JLabel(bundle.getString("LABEL_NAME")));
            nameField.setName("name");
            namePanel.add(nameField);
            add(namePanel, BorderLayout.NORTH);
            buttonPanel.add(createButton("ACTION_ADD_FILE", this::doAdd));
        }
        buttonPanel.add(createButton("ACTION_OPEN", this::doOpen));
        buttonPanel.add(createButton("ACTION_SAVE_AS", this::doSave));
        buttonPanel.add(createButton("ACTION_CLOSE", this::cleanUpAndDisposeContainer));
        add(buttonPanel, BorderLayout.SOUTH);
        if (!attachments.isEmpty()) {
            // Preselects the first row so Open and Save As work without a click first. An empty
            // list leaves nothing selected, and both actions then do nothing.
            table.setRowSelectionInterval(0, 0);
        }
    }
}
