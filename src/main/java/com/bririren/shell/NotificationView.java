/*
 * Shows pushed notifications in a panel with four tabs (messages, alerts, notes and bulletins) and
 * lets the user resolve, mark, clear, remove or copy them. notificationPushed, reached through
 * NotificationCenter, files each notification into a per-type list kept newest first.
 * refreshNotifications then copies one of those lists into the displayed list behind a one-column
 * table drawn by a single shared cell view. Keys, double clicks and a context menu act on the
 * selected row or on the whole displayed list, writing to the local database before the in-memory
 * lists and tab counts change. Notes are also stamped on the server when first pushed and when
 * opened. The constructor must build components before postInit wires them, and cleanup undoes
 * that wiring.
 */
package com.bririren.shell;

import com.bririren.beans.EpTodo;
import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.BundleControl;
import com.bririren.framework.Notification;
import com.bririren.framework.NotificationCenter;
import com.bririren.framework.NotificationCenterListener;
import com.bririren.framework.UISetting;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Bulletin;
import com.bririren.pst.entity.EpAlert;
import com.bririren.pst.entity.EpDashboard;
import com.bririren.pst.entity.EpMail;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Swing panel that is also a NotificationCenterListener. All list state lives in plain ArrayLists
 * touched from listener callbacks and UI actions, so callers are expected to invoke it on one
 * thread.
 */
class NotificationView extends JPanel implements NotificationCenterListener {

    private static final Log LOG = LogFactory.getLog(NotificationView.class);

    /**
     * Zero horizontal gap and one pixel between rows, which, with vertical lines turned off, gives
     * a thin separator under each notification.
     */
    private static final Dimension INTERCELL_SPACE = new Dimension(0, 1);
    /**
     * The three key strokes are bound only while the table has focus; see postInit for the action
     * each one triggers.
     */
    private static final KeyStroke KEY_STROKE_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke KEY_STROKE_CTRL_C = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    private static final KeyStroke KEY_STROKE_DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    private static final String ACTION_MAP_KEY_ENTER = "enter";
    private static final String ACTION_MAP_KEY_CTRL_C = "ctrlC";
    private static final String ACTION_MAP_KEY_DELETE = "delete";
    /**
     * Names of actions that the look and feel registers in a JTable's action map;
     * refreshNotifications looks them up and runs them directly.
     */
    private static final String TABLE_ACTION_MAP_KEY_SELECT_FIRST_ROW = "selectFirstRow";
    private static final String TABLE_ACTION_MAP_KEY_CLEAR_SELECTION = "clearSelection";
    /**
     * Wrap a tab's count, so a tab with three items reads as its label followed by " (3)".
     */
    private static final String LEFT_P = " (";
    private static final String RIGHT_P = ")";
    private static final String EMPTY_STRING = "";
    private static final String TAB = "\t";
    private static final String LINE_FEED = "\n";
    /**
     * These four values serve both as the type codes returned by Notification.getType() and as tab
     * positions in the toggle view. The icons and labels passed to ToggleView are in the same
     * order, so the two meanings must stay aligned.
     */
    private static final int OPTION_MESSAGE = 0;
    private static final int OPTION_ALERT = 1;
    private static final int OPTION_NOTE = 2;
    private static final int OPTION_BULLETIN = 3;
    private static final String COMMA = ",";
    /**
     * Markers passed to pushDashBoardsToServer to choose between stamping a popup date and
     * stamping an acknowledgement date.
     */
    private static final Character POPUP = new Character('P');
    private static final Character OPEN = new Character('O');
    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    private final ApplicationHome clientApplicationHome;
    /**
     * Read once at construction from the "Y" app settings. Any other value, including a missing
     * one, leaves the flag false, so a push of that type never switches tabs by itself.
     */
    private final boolean notifyMessage;
    private final boolean notifyAlert;
    private final boolean notifyNote;
    private final boolean notifyBulletin;
    /**
     * Rows currently shown in the table: a copy of one of the four type lists, taken by
     * refreshNotifications. It is not a live view, so type lists change on screen only after the
     * next refresh or an explicit sync.
     */
    private final List<Notification> notifications = new ArrayList<Notification>();
    /**
     * Per-type stores, each kept newest first by inserting at index 0. Popup notifications never
     * enter any of them.
     */
    private final List<Notification> messages = new ArrayList<Notification>();
    private final List<Notification> alerts = new ArrayList<Notification>();
    private final List<Notification> notes = new ArrayList<Notification>();
    private final List<Notification> bulletins = new ArrayList<Notification>();
    private final DefaultListSelectionModel notificationTableSelectionModel = new DefaultListSelectionModel();
    private final ToggleView notificationToggleView;
    /**
     * One component is reused to paint every row. The renderer reconfigures it per cell, so it
     * holds no per-row state between paints.
     */
    private final NotificationCellView notificationCellView;
    private final AbstractTableModel notificationTableModel;
    private final DefaultTableCellRenderer notificationTableCellRenderer;
    private final Action resolveAction;
    private final Action markAsResolvedAction;
    private final Action markAsUnresolvedAction;
    private final Action markAllAsResolvedAction;
    private final Action markAllAsUnresolvedAction;
    private final Action clearResolvedNotificationsAction;
    private final Action clearMessagesAction;
    private final Action removeNotificationAction;
    private final Action copyCellValueAction;
    private final ListSelectionListener toggleViewListener;
    private final MouseListener notificationTableMouseListener;
    private final String actionNameSwitchToMessage = bundle.getString("ACTION_SWITCH_TO_MESSAGE");
    private final String actionNameSwitchToAlert = bundle.getString("ACTION_SWITCH_TO_ALERT");
    private final String actionNameSwitchToNote = bundle.getString("ACTION_SWITCH_TO_NOTE");
    private final String actionNameSwitchToBulletin = bundle.getString("ACTION_SWITCH_TO_BULLETIN");
    private ButtonGroup buttonGroup;
    private JTable notificationTable;
    private JScrollPane scrollPane;
    private JSeparator separator;
    private JLabel toggleViewPlaceHolder;

    /**
     * Each action and listener is a thin anonymous wrapper that forwards to a do* method on this
     * view. This keeps the Swing objects final while the logic stays in ordinary methods.
     */
    NotificationView(ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;
        this.notifyMessage = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYINFO"));
        this.notifyAlert = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYALERT"));
        this.notifyNote = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYNOTE"));
        this.notifyBulletin = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYBULLETIN"));

        // Labels and icons are given in OPTION_MESSAGE, OPTION_ALERT, OPTION_NOTE, OPTION_BULLETIN
        // order, so selection index n here means type n everywhere else.
        this.notificationToggleView = new ToggleView(new Object[]{actionNameSwitchToMessage, actionNameSwitchToAlert, actionNameSwitchToNote, actionNameSwitchToBulletin}, new Icon[]{new ImageIcon(getClass().getResource("/com/bririren/shell/resource/info16_5.png")), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/alert16_2.png")), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/note16.png")), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/bulletin16.png"))}, true, true);
        this.notificationCellView = new NotificationCellView(this.clientApplicationHome);
        // Single-column model whose cell value is the whole Notification, read straight from the
        // displayed list. Row count therefore follows that list, and every change to it must be
        // followed by a fire* call.
        this.notificationTableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return NotificationView.this.notifications.size();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return NotificationView.this.notifications.get(rowIndex);
            }
        };
        // Sets up the shared cell view for the current notification and column width. It then
        // grows or shrinks that row to the view's preferred height, so rows with longer text get
        // taller. The height is set only when it differs, because each setRowHeight call makes the
        // table lay out again.
        this.notificationTableCellRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                int viewWidth = table.getColumnModel().getColumn(column).getWidth();
                int oldRowHeight = table.getRowHeight(row);
                // A null cell value returns the shared view as last set up, without calling setup.
                if (value == null) {
                    return NotificationView.this.notificationCellView;
                }
                NotificationView.this.notificationCellView.setup((Notification) value, isSelected, viewWidth);
                int newRowHeight = NotificationView.this.notificationCellView.getPreferredSize().height;
                if (newRowHeight != oldRowHeight) {
                    table.setRowHeight(row, newRowHeight);
                }
                return NotificationView.this.notificationCellView;
            }

            @Override
            public boolean isOpaque() {
                return false;
            }
        };
        this.resolveAction = new AbstractAction(bundle.getString("ACTION_RESOLVE_NOTIFICATION"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/source16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doResolve();
            }
        };
        this.markAsResolvedAction = new AbstractAction(bundle.getString("ACTION_MARK_NOTIFICATION_AS_RESOLVED"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/mark16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doMarkAsResolved(true);
            }
        };
        this.markAsUnresolvedAction = new AbstractAction(bundle.getString("ACTION_MARK_NOTIFICATION_AS_UNRESOLVED")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doMarkAsResolved(false);
            }
        };
        this.markAllAsResolvedAction = new AbstractAction(bundle.getString("ACTION_MARK_ALL_NOTIFICATIONS_AS_RESOLVED"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/mark16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doMarkAllAsResolved(true);
            }
        };
        this.markAllAsUnresolvedAction = new AbstractAction(bundle.getString("ACTION_MARK_ALL_NOTIFICATIONS_AS_UNRESOLVED")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doMarkAllAsResolved(false);
            }
        };
        this.clearResolvedNotificationsAction = new AbstractAction(bundle.getString("ACTION_CLEAR_RESOLVED_NOTIFICATION"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/recycle16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doClearResolved();
            }
        };
        this.clearMessagesAction = new AbstractAction(bundle.getString("ACTION_CLEAR_MESSAGES"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/recycle16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doClearMessages();
            }
        };
        this.removeNotificationAction = new AbstractAction(bundle.getString("ACTION_REMOVE_NOTIFICATION")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doRemoveNotification();
            }
        };
        this.copyCellValueAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                NotificationView.this.doCopyCellValue();
            }
        };
        // Switches the table to whichever tab is selected. An empty selection gives index -1,
        // which matches no option and is ignored.
        this.toggleViewListener = new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int index = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                if (OPTION_MESSAGE == index) {
                    NotificationView.this.refreshNotifications(OPTION_MESSAGE);
                } else if (OPTION_ALERT == index) {
                    NotificationView.this.refreshNotifications(OPTION_ALERT);
                } else if (OPTION_NOTE == index) {
                    NotificationView.this.refreshNotifications(OPTION_NOTE);
                } else if (OPTION_BULLETIN == index) {
                    NotificationView.this.refreshNotifications(OPTION_BULLETIN);
                }
            }
        };
        // Double clicks resolve the row. The popup check runs on both press and release because
        // platforms differ in which of the two reports isPopupTrigger.
        this.notificationTableMouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                NotificationView.this.doNotificationTableMouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                NotificationView.this.doShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                NotificationView.this.doShowPopup(e);
            }
        };

        // initComponents creates the table, scroll pane and placeholder that postInit configures,
        // so this order must be kept.
        initComponents();
        postInit();
    }

    @Override
    public void notificationPushed(Notification... notifications) {
        // A null or empty push changes nothing and skips the refresh, label update and server
        // step.
        if (notifications == null || notifications.length == 0) {
            return;
        }
        // Sizes before and after the loop tell which types actually gained entries. An in-place
        // alert replacement or a skipped duplicate does not count as growth.
        int oldMessagesCount = this.messages.size();
        int oldAlertsCount = this.alerts.size();
        int oldNotesCount = this.notes.size();
        int oldBulletinsCount = this.bulletins.size();
        for (Notification notification : notifications) {
            int type = notification.getType();
            // Popup notifications are skipped for the lists but still reach the note reporting
            // loop further down.
            if (notification.isPopup()) {
                // do nothing
            } else if (OPTION_MESSAGE == type) {
                this.messages.add(0, notification);
            } else if (OPTION_ALERT == type) {
                // Alerts, notes and bulletins are deduplicated by user object. A notification
                // without a user object counts as already present and is never added. A re-pushed
                // alert replaces the listed one in place, so a count shows its latest value.
                // Messages are never deduplicated.
                if (!containsUserObject(this.alerts, notification)) {
                    this.alerts.add(0, notification);
                } else if (notification.getUserObject() != null) {
                    this.alerts.replaceAll(listed -> notification.getUserObject().equals(listed.getUserObject()) ? notification : listed);
                }
            } else if (OPTION_NOTE == type) {
                if (!containsUserObject(this.notes, notification)) {
                    this.notes.add(0, notification);
                }
            } else if (OPTION_BULLETIN == type) {
                if (!containsUserObject(this.bulletins, notification)) {
                    this.bulletins.add(0, notification);
                }
            } else {
                LOG.debug("notification not recognized: " + notification);
            }
        }
        int newMessagesCount = this.messages.size();
        int newAlertsCount = this.alerts.size();
        int newNotesCount = this.notes.size();
        int newBulletinsCount = this.bulletins.size();
        // Only the first type that grew and has its notify flag set gets shown, checked in
        // message, alert, note, bulletin order. For example, with NOTIFYALERT "Y" and NOTIFYNOTE
        // "Y", a push adding one alert and one note shows the alerts tab. Otherwise the current
        // tab is redrawn so it picks up the new entries.
        if (newMessagesCount > oldMessagesCount && this.notifyMessage) {
            this.refreshNotifications(OPTION_MESSAGE);
        } else if (newAlertsCount > oldAlertsCount && this.notifyAlert) {
            this.refreshNotifications(OPTION_ALERT);
        } else if (newNotesCount > oldNotesCount && this.notifyNote) {
            this.refreshNotifications(OPTION_NOTE);
        } else if (newBulletinsCount > oldBulletinsCount && this.notifyBulletin) {
            this.refreshNotifications(OPTION_BULLETIN);
        } else {
            this.refreshNotifications(this.notificationToggleView.getSelectedIndex());
        }
        // Tab labels are updated after the refresh so the counts reflect every list, not just the
        // one shown.
        this.showStatistics();

        // notes not yet popped up are reported to the server
        List<Object> entitiesForMerge = new ArrayList<>();
        // This loop covers every pushed note, including popups and ones rejected as duplicates
        // above. pushDashBoardsToServer then filters out any that already carry a popup date.
        for (Notification notification : notifications) {
            int type = notification.getType();
            if (OPTION_NOTE == type) {
                Object userObject = notification.getUserObject();
                if (userObject instanceof EpDashboard) {
                    EpDashboard epDashboard = (EpDashboard) userObject;
                    if (epDashboard.getPopupDate() == null) {
                        entitiesForMerge.add(epDashboard);
                    }
                }
            }
        }
        if (!entitiesForMerge.isEmpty()) {
            pushDashBoardsToServer(NotificationView.POPUP, entitiesForMerge);
        }
    }

    /**
     * Undoes the registration made in postInit and empties every list and sub-view. The view
     * should not be reused afterwards, because the listener is not re-added.
     */
    public void cleanup() {
        NotificationCenter.getInstance().removeNotificationCenterListener(this);
        this.notifications.clear();
        this.messages.clear();
        this.alerts.clear();
        this.notes.clear();
        this.bulletins.clear();
        this.notificationToggleView.cleanup();
        this.notificationCellView.cleanup();
    }

    /**
     * The placeholder label from initComponents is swapped for the toggle view inside the
     * GroupLayout, so the toggle view inherits the placeholder's 25-pixel slot.
     */
    private void postInit() {
        this.customizeTable();
        this.customizeScrollPane();
        this.notificationToggleView.setRowHeight(25);
        ((GroupLayout) this.getLayout()).replace(this.toggleViewPlaceHolder, this.notificationToggleView);
        this.notificationToggleView.addToggleViewListener(this.toggleViewListener);
        this.notificationTable.addMouseListener(this.notificationTableMouseListener);
        // From here on notificationPushed can be called, so everything it touches must already be
        // set up.
        NotificationCenter.getInstance().addNotificationCenterListener(this);
        // WHEN_FOCUSED bindings are consulted before the table's default ancestor bindings. Enter
        // therefore resolves instead of moving to the next row, Ctrl+C copies the formatted text,
        // and Delete removes the selected row.
        this.notificationTable.getInputMap(JComponent.WHEN_FOCUSED).put(KEY_STROKE_ENTER, ACTION_MAP_KEY_ENTER);
        this.notificationTable.getActionMap().put(ACTION_MAP_KEY_ENTER, this.resolveAction);
        this.notificationTable.getInputMap(JComponent.WHEN_FOCUSED).put(KEY_STROKE_CTRL_C, ACTION_MAP_KEY_CTRL_C);
        this.notificationTable.getActionMap().put(ACTION_MAP_KEY_CTRL_C, this.copyCellValueAction);
        this.notificationTable.getInputMap(JComponent.WHEN_FOCUSED).put(KEY_STROKE_DELETE, ACTION_MAP_KEY_DELETE);
        this.notificationTable.getActionMap().put(ACTION_MAP_KEY_DELETE, this.removeNotificationAction);

    }

    /**
     * Gives the table its first row height, two pixels above the cell view's unconfigured
     * preferred height. The renderer then corrects each row as it paints.
     */
    private void customizeTable() {
        this.notificationTable.setDefaultRenderer(Object.class, this.notificationTableCellRenderer);
        // With one column and AUTO_RESIZE_ALL_COLUMNS, the column always spans the table width,
        // which the renderer passes to the cell view for wrapping.
        this.notificationTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.notificationTable.setRowHeight(this.notificationCellView.getPreferredSize().height + 2);
        this.notificationTable.setIntercellSpacing(INTERCELL_SPACE);
        this.notificationTable.setShowVerticalLines(false);
        this.notificationTable.setAutoCreateRowSorter(false);
        this.notificationTable.setAutoCreateColumnsFromModel(true);
        this.notificationTable.setGridColor(UISetting.getTableGridColor());
        this.notificationTable.setOpaque(UISetting.isTableOpaque());
        this.notificationTable.setModel(this.notificationTableModel);
        this.notificationTable.setSelectionModel(this.notificationTableSelectionModel);
        // No header is shown, and single selection guarantees getMinSelectionIndex names the one
        // row that actions work on.
        this.notificationTable.setTableHeader(null);
        this.notificationTableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private void customizeScrollPane() {
        this.scrollPane.getViewport().setOpaque(false);
        this.scrollPane.setOpaque(false);
        // Horizontal scrolling is disabled so the table is always sized to the viewport width and
        // cells must fit that width.
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Unknown types return before anything changes. Otherwise the tab is selected, the displayed
     * list is replaced by a copy of the type list, and the table is told all data changed.
     */
    private void refreshNotifications(int type) {
        int index;
        List<Notification> targetList;
        if (OPTION_MESSAGE == type) {
            index = OPTION_MESSAGE;
            targetList = this.messages;
        } else if (OPTION_ALERT == type) {
            index = OPTION_ALERT;
            targetList = this.alerts;
        } else if (OPTION_NOTE == type) {
            index = OPTION_NOTE;
            targetList = this.notes;
        } else if (OPTION_BULLETIN == type) {
            index = OPTION_BULLETIN;
            targetList = this.bulletins;
        } else {
            return;
        }
        this.notificationToggleView.setSelectedIndex(index);
        this.notifications.clear();
        this.notifications.addAll(targetList);
        this.notificationTableModel.fireTableDataChanged();
        // Running selectFirstRow and then clearSelection leaves the table on its first row as
        // lead, with no row selected. A fresh tab therefore starts at the top without an
        // accidental target for Enter or Delete.
        this.notificationTable.getActionMap().get(TABLE_ACTION_MAP_KEY_SELECT_FIRST_ROW).actionPerformed(new ActionEvent(this.notificationTable, 0, null));
        this.notificationTable.getActionMap().get(TABLE_ACTION_MAP_KEY_CLEAR_SELECTION).actionPerformed(new ActionEvent(this.notificationTable, 0, null));
    }

    /**
     * Counts are whole list sizes, resolved entries included. For example, four alerts of which
     * two are resolved still show the alert label followed by " (4)"; an empty list shows the bare
     * label.
     */
    private void showStatistics() {
        this.notificationToggleView.setOption(OPTION_MESSAGE, this.messages.isEmpty() ? this.actionNameSwitchToMessage : this.actionNameSwitchToMessage + LEFT_P + this.messages.size() + RIGHT_P);
        this.notificationToggleView.setOption(OPTION_ALERT, this.alerts.isEmpty() ? this.actionNameSwitchToAlert : this.actionNameSwitchToAlert + LEFT_P + this.alerts.size() + RIGHT_P);
        this.notificationToggleView.setOption(OPTION_NOTE, this.notes.isEmpty() ? this.actionNameSwitchToNote : this.actionNameSwitchToNote + LEFT_P + this.notes.size() + RIGHT_P);
        this.notificationToggleView.setOption(OPTION_BULLETIN, this.bulletins.isEmpty() ? this.actionNameSwitchToBulletin : this.actionNameSwitchToBulletin + LEFT_P + this.bulletins.size() + RIGHT_P);
    }

    /**
     * Linear scan comparing user objects with equals. A null notification is also reported as
     * contained, so it is never added either.
     */
    private boolean containsUserObject(List<Notification> notifications, Notification examiningNotification) {
        if (examiningNotification == null || examiningNotification.getUserObject() == null) {
            return true;
        }
        Object examiningUserObject = examiningNotification.getUserObject();
        for (Notification notification : notifications) {
            if (examiningUserObject.equals(notification.getUserObject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every message, so doResolve treats resolving a message as done without
     * opening anything.
     */
    private boolean openMessage(Notification notification) {
        return true;
    }

    /**
     * Opens the source document behind an alert or note through ApplicationPool, or hands mail and
     * to-do items to the START application. Returns whether the caller may mark the notification
     * resolved. Unknown user objects and alerts or notes without a source app code return true, so
     * they are marked resolved with nothing opened.
     */
    private boolean openApplication(Notification notification) {
        Object userObject = notification.getUserObject();
        String srcAppCode;
        BigDecimal srcRecKey;
        if (userObject instanceof EpAlert) {
            EpAlert epAlert = (EpAlert) userObject;
            srcAppCode = epAlert.getSrcAppCode();
            srcRecKey = epAlert.getSrcRecKey() == null ? null : new BigDecimal(epAlert.getSrcRecKey());
        } else if (userObject instanceof EpDashboard) {
            EpDashboard epDashboard = (EpDashboard) userObject;
            srcAppCode = epDashboard.getSrcAppCode();
            srcRecKey = epDashboard.getSrcRecKey() == null ? null : new BigDecimal(epDashboard.getSrcRecKey());
            List<Object> entitiesForMerge = new ArrayList<>();
            entitiesForMerge.add(epDashboard);
            // A note is reported as opened on the server before its app code is checked, so this
            // happens even when no application is opened.
            pushDashBoardsToServer(NotificationView.OPEN, entitiesForMerge);
        } else if (userObject instanceof EpMail || userObject instanceof EpTodo) {
            return activateStart(notification);
        } else {
            return true;
        }
        if (srcAppCode == null || srcAppCode.isEmpty()) {
            return true;
        }
        // Without a source record key, the application opens with no value context, that is
        // without a specific document.
        ValueContext valueContext = srcRecKey == null ? null : new com.solrolin.epbtls.framework.OpenDocumentActionValueContext(srcAppCode, srcRecKey, false);
        Application application = ApplicationPool.getInstance().openApplication(srcAppCode, this.clientApplicationHome, valueContext);
        return application != null;
    }

    /**
     * Returns false when no START application is in the pool or activation yields none. In that
     * case doResolve leaves the bulletin, mail or to-do item unmarked.
     */
    private boolean activateStart(Notification notification) {
        if (!com.bririren.framework.ApplicationPool.getInstance().containsApplication("START")) {
            return false;
        }
        Application app = com.bririren.framework.ApplicationPool.getInstance().activateApplication("START", notification);
        if (app == null) {
            return false;
        }
        return true;
    }

    /**
     * Marks every given notification in one local transaction. Alerts get ACK_DATE set to today,
     * or cleared when unresolving. Mail and to-do items change only their in-memory flag, and
     * other user objects are skipped. On any Throwable the transaction is rolled back and false
     * returned. Flags already set on earlier objects in the loop are left as they are.
     */
    private boolean markAlert(boolean resolved, Notification... notifications) {
        Connection connection = null;
        PreparedStatement ps = null;

        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            ps = connection.prepareStatement("UPDATE EP_ALERT SET ACK_DATE = ? WHERE REC_KEY = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            // One timestamp is shared by all rows in the batch, so marking all alerts at once
            // gives them identical ACK_DATE values.
            Date now = new Date(System.currentTimeMillis());
            for (Notification notification : notifications) {
                if (notification.getUserObject() instanceof EpMail || notification.getUserObject() instanceof EpTodo) {
                    notification.setAcknowledged(resolved);
                } else if (notification.getUserObject() instanceof EpAlert) {
                    EpAlert epAlert = (EpAlert) notification.getUserObject();
                    ps.setObject(1, resolved ? now : null);
                    ps.setObject(2, epAlert.getRecKey());
                    ps.execute();
                    notification.setAcknowledged(resolved);
                    epAlert.setAckDate(resolved ? now : null);
                }
            }
            connection.commit();
        } catch (Throwable e) {
            LOG.error("error marking alert", e);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(ps);
            LocalPersistence.closeConnection(connection);
        }
        return true;
    }

    /**
     * Like markAlert, but every user object is cast to EpDashboard. A notification holding
     * anything else throws, which lands in the catch and rolls back the whole batch.
     */
    private boolean markNote(boolean resolved, Notification... notifications) {
        Connection connection = null;
        PreparedStatement ps = null;

        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            ps = connection.prepareStatement("UPDATE EP_DASHBOARD SET ACK_DATE = ? WHERE REC_KEY = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            Date now = new Date(System.currentTimeMillis());
            for (Notification notification : notifications) {
                EpDashboard epDashboard = (EpDashboard) notification.getUserObject();
                ps.setObject(1, resolved ? now : null);
                ps.setObject(2, epDashboard.getRecKey());
                ps.execute();
                notification.setAcknowledged(resolved);
                epDashboard.setAckDate(resolved ? now : null);
            }
            connection.commit();
        } catch (Throwable e) {
            LOG.error("error marking note", e);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(ps);
            LocalPersistence.closeConnection(connection);
        }
        return true;
    }

    /**
     * Bulletins record resolution in STATUS_FLG rather than a date: 'B' when resolved and 'A' when
     * not. The database row and the in-memory Bulletin are set to the same letter.
     */
    private boolean markBulletin(boolean resolved, Notification... notifications) {
        Connection connection = null;
        Statement statement = null;

        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            for (Notification notification : notifications) {
                Bulletin bulletin = (Bulletin) notification.getUserObject();
                statement.executeUpdate("UPDATE BULLETIN SET STATUS_FLG = " + (resolved ? "'B'" : "'A'") + " " + "WHERE REC_KEY = " + bulletin.getRecKey());
                notification.setAcknowledged(resolved);
                bulletin.setStatusFlg(resolved ? 'B' : 'A');
            }
            connection.commit();
        } catch (Throwable e) {
            LOG.error("error marking bulletin", e);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
        return true;
    }

    /**
     * Deletes the database rows behind alerts, notes and bulletins in one transaction. Other user
     * objects, such as messages, have nothing deleted, yet the call still returns true so callers
     * go on to drop them from the lists.
     */
    private boolean removeNotification(Notification... notifications) {
        Connection connection = null;
        Statement statement = null;

        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            for (Notification notification : notifications) {
                Object userObject = notification.getUserObject();
                if (userObject instanceof EpAlert) {
                    statement.executeUpdate("DELETE FROM EP_ALERT WHERE REC_KEY = " + ((EpAlert) userObject).getRecKey());
                } else if (userObject instanceof EpDashboard) {
                    statement.executeUpdate("DELETE FROM EP_DASHBOARD WHERE REC_KEY = " + ((EpDashboard) userObject).getRecKey());
                } else if (userObject instanceof Bulletin) {
                    statement.executeUpdate("DELETE FROM BULLETIN WHERE REC_KEY = " + ((Bulletin) userObject).getRecKey());
                }
            }
            connection.commit();
        } catch (Throwable e) {
            LOG.error("error removing notification", e);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
        return true;
    }

    /**
     * Resolving is a two-step chain per type: open first, and only if that succeeds, mark
     * resolved. Alerts and notes open their source application, bulletins open START, and messages
     * need no marking. If the open step fails, the method returns without marking or repainting.
     */
    private void doResolve() {
        int selectedIndex = this.notificationTableSelectionModel.getMinSelectionIndex();
        if (selectedIndex < 0 || selectedIndex >= this.notifications.size()) {
            return;
        }
        Notification notification = this.notifications.get(selectedIndex);
        boolean marked;
        if ((OPTION_MESSAGE == notification.getType()) && this.openMessage(notification)) {
            marked = true;
        } else if ((OPTION_ALERT == notification.getType()) && this.openApplication(notification)) {
            marked = this.markAlert(true, notification);
        } else if ((OPTION_NOTE == notification.getType()) && this.openApplication(notification)) {
            marked = this.markNote(true, notification);
        } else if ((OPTION_BULLETIN == notification.getType()) && this.activateStart(notification)) {
            marked = this.markBulletin(true, notification);
        } else {
            return;
        }
        if (marked) {
            // Only the one row is repainted, since marking changes the notification's state but
            // not the list.
            this.notificationTableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);
        }
    }

    /**
     * Marks the selected row without opening anything. Messages have no resolved state here, so
     * they are ignored.
     */
    private void doMarkAsResolved(boolean resolved) {
        int selectedIndex = this.notificationTableSelectionModel.getMinSelectionIndex();
        if (selectedIndex < 0 || selectedIndex >= this.notifications.size()) {
            return;
        }
        Notification notification = this.notifications.get(selectedIndex);
        boolean marked;
        if (OPTION_MESSAGE == notification.getType()) {
            return;
        } else if (OPTION_ALERT == notification.getType()) {
            marked = this.markAlert(resolved, notification);
        } else if (OPTION_NOTE == notification.getType()) {
            marked = this.markNote(resolved, notification);
        } else if (OPTION_BULLETIN == notification.getType()) {
            marked = this.markBulletin(resolved, notification);
        } else {
            return;
        }
        if (marked) {
            this.notificationTableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);
        }
    }

    private void doMarkAllAsResolved(boolean resolved) {
        if (this.notifications.isEmpty()) {
            return;
        }
        // The dialog comes first, and the type check after it. The dialog title reuses the name of
        // the action that triggered it.
        int decision = JOptionPane.showConfirmDialog(null, resolved ? bundle.getString("MESSAGE_CONFIRM_MARK_ALL_NOTIFICATIONS_AS_RESOLVED") : bundle.getString("MESSAGE_CONFIRM_MARK_ALL_NOTIFICATIONS_AS_UNRESOLVED"), (String) (resolved ? this.markAllAsResolvedAction : this.markAllAsUnresolvedAction).getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION != decision) {
            return;
        }
        Notification[] notificationsArray = this.notifications.toArray(new Notification[]{});
        boolean marked;
        // The first row decides the type for the whole batch, which holds because the displayed
        // list is always a copy of a single type list.
        if (OPTION_MESSAGE == notificationsArray[0].getType()) {
            return;
        } else if (OPTION_ALERT == notificationsArray[0].getType()) {
            marked = this.markAlert(resolved, notificationsArray);
        } else if (OPTION_NOTE == notificationsArray[0].getType()) {
            marked = this.markNote(resolved, notificationsArray);
        } else if (OPTION_BULLETIN == notificationsArray[0].getType()) {
            marked = this.markBulletin(resolved, notificationsArray);
        } else {
            return;
        }
        if (marked) {
            this.notificationTableModel.fireTableDataChanged();
        }
    }

    /**
     * Deletes every acknowledged row on the current tab from the database and from the lists,
     * after confirmation. For example, with five alerts of which two are acknowledged, two
     * EP_ALERT rows are deleted, the table and alerts list keep three, and the tab reads alerts
     * followed by " (3)". Messages are never cleared here.
     */
    private void doClearResolved() {
        if (this.notifications.isEmpty()) {
            return;
        }
        Notification[] notificationsArray = this.notifications.toArray(new Notification[]{});
        List<Notification> targetNotifications;
        if (OPTION_MESSAGE == notificationsArray[0].getType()) {
            return;
        } else if (OPTION_ALERT == notificationsArray[0].getType()) {
            targetNotifications = this.alerts;
        } else if (OPTION_NOTE == notificationsArray[0].getType()) {
            targetNotifications = this.notes;
        } else if (OPTION_BULLETIN == notificationsArray[0].getType()) {
            targetNotifications = this.bulletins;
        } else {
            return;
        }
        int decision = JOptionPane.showConfirmDialog(null, bundle.getString("MESSAGE_CONFIRM_CLEAR_RESOLVED_NOTIFICATIONS"), (String) this.clearResolvedNotificationsAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION != decision) {
            return;
        }
        int oldSize = this.notifications.size();
        List<Notification> toRemove = new ArrayList<Notification>();
        for (Notification notification : this.notifications) {
            if (notification.isAcknowledged()) {
                toRemove.add(notification);
            }
        }
        if (toRemove.isEmpty()) {
            return;
        }
        // If the database delete fails, nothing is removed from memory, so the lists stay in step
        // with the stored rows.
        if (!this.removeNotification(toRemove.toArray(new Notification[]{}))) {
            return;
        }
        this.notifications.removeAll(toRemove);
        if (targetNotifications != null) {
            // The type list is rebuilt from the displayed list, so the two are equal and in the
            // same order after this.
            targetNotifications.clear();
            targetNotifications.addAll(this.notifications);
        }
        if (this.notifications.size() != oldSize) {
            this.notificationTableModel.fireTableDataChanged();
        }
        this.showStatistics();
    }

    /**
     * Messages have no database rows, so clearing them only empties the displayed list and the
     * message store after confirmation.
     */
    private void doClearMessages() {
        if (this.notifications.isEmpty()) {
            return;
        }
        Notification[] notificationsArray = this.notifications.toArray(new Notification[]{});
        if (OPTION_MESSAGE != notificationsArray[0].getType()) {
            return;
        }
        int decision = JOptionPane.showConfirmDialog(null, bundle.getString("MESSAGE_CONFIRM_CLEAR_MESSAGES"), (String) this.clearMessagesAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION != decision) {
            return;
        }
        this.notifications.clear();
        this.messages.clear();
        this.notificationTableModel.fireTableDataChanged();
        this.showStatistics();
    }

    /**
     * Removes the selected row from the database, the table and its type list. Bulletins are
     * always refused, and alerts or notes only go once acknowledged. Messages may be removed at
     * any time.
     */
    private void doRemoveNotification() {
        if (this.notifications.isEmpty() || this.notificationTableSelectionModel.isSelectionEmpty()) {
            return;
        }
        int selectedIndex = this.notificationTableSelectionModel.getMinSelectionIndex();
        if (selectedIndex < 0 || selectedIndex >= this.notifications.size()) {
            return;
        }
        Notification notification = this.notifications.get(selectedIndex);
        List<Notification> targetNotifications;
        if (OPTION_MESSAGE == notification.getType()) {
            targetNotifications = this.messages;
        } else if (OPTION_ALERT == notification.getType()) {
            targetNotifications = this.alerts;
        } else if (OPTION_NOTE == notification.getType()) {
            targetNotifications = this.notes;
        } else if (OPTION_BULLETIN == notification.getType()) {
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_REMOVING_BULLETIN_NOT_ALLOWED"), (String) this.removeNotificationAction.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            return;
        } else {
            return;
        }
        if (OPTION_MESSAGE != notification.getType() && !notification.isAcknowledged()) {
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_CAN_NOT_REMOVE_UNRESOLVED_NOTIFICATION"), (String) this.removeNotificationAction.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (!this.removeNotification(notification)) {
            return;
        }
        this.notifications.remove(selectedIndex);
        // The same index is removed from the type list. This relies on the displayed list being
        // the copy made by refreshNotifications, in the same order.
        targetNotifications.remove(selectedIndex);
        this.notificationTableModel.fireTableDataChanged();
        this.showStatistics();
    }

    /**
     * Puts a tab-and-newline text on the system clipboard. For an alert titled "Disk" with message
     * "Full", this is the localized alert word, a tab, "Disk", a newline and "Full". A blank title
     * leaves an empty slot, but the tab stays whenever a type word was written.
     */
    private void doCopyCellValue() {
        int selectionIndex = this.notificationTableSelectionModel.getMinSelectionIndex();
        if (selectionIndex < 0 || selectionIndex >= this.notifications.size()) {
            return;
        }
        Notification notification = this.notifications.get(selectionIndex);
        int type = notification.getType();
        String title = notification.getTitle();
        String message = notification.getMessage();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(OPTION_MESSAGE == type ? bundle.getString("STRING_MESSAGE") : OPTION_ALERT == type ? bundle.getString("STRING_ALERT") : OPTION_NOTE == type ? bundle.getString("STRING_NOTE") : OPTION_BULLETIN == type ? bundle.getString("STRING_BULLETIN") : EMPTY_STRING);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : TAB).append(title != null && !title.trim().isEmpty() ? title : EMPTY_STRING);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : LINE_FEED).append(message);
        StringSelection stringSelection = new StringSelection(stringBuilder.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, stringSelection);
    }

    /**
     * Single clicks only select; the second click of a double click resolves whatever row the
     * first click selected.
     */
    private void doNotificationTableMouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() < 2) {
            return;
        }
        this.doResolve();
    }

    /**
     * Selects the row under the pointer before building the menu, so menu actions target that row.
     * Messages offer only clear and remove. Alerts and notes get the full set. Bulletins lose
     * clear-resolved and remove, which match the refusals in doRemoveNotification.
     */
    private void doShowPopup(MouseEvent mouseEvent) {
        if (!mouseEvent.isPopupTrigger()) {
            return;
        }
        int row = this.notificationTable.rowAtPoint(mouseEvent.getPoint());
        if (row < 0) {
            return;
        }
        Notification notification = this.notifications.get(row);
        if (notification == null) {
            return;
        }
        this.notificationTableSelectionModel.setSelectionInterval(row, row);
        JPopupMenu popupMenu = new JPopupMenu();
        if (OPTION_MESSAGE == notification.getType()) {
            popupMenu.add(this.clearMessagesAction);
            popupMenu.add(this.removeNotificationAction);
        } else {
            popupMenu.add(this.resolveAction);
            popupMenu.add(new JPopupMenu.Separator());
            popupMenu.add(this.markAsResolvedAction);
            popupMenu.add(this.markAsUnresolvedAction);
            popupMenu.add(new JPopupMenu.Separator());
            popupMenu.add(this.markAllAsResolvedAction);
            popupMenu.add(this.markAllAsUnresolvedAction);
            if (OPTION_BULLETIN != notification.getType()) {
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(this.clearResolvedNotificationsAction);
                popupMenu.add(this.removeNotificationAction);
            }
        }
        popupMenu.show(this.notificationTable, mouseEvent.getX(), mouseEvent.getY());
    }

    /**
     * Stamps note records on the server by key. POPUP re-reads those whose POPUP_DATE is still
     * null and sets it; OPEN re-reads those whose ACK_DATE is still null and sets it. The fresh
     * copies are sent with customPushEntities using this client's charset, app, org, location and
     * user. Any other marker builds no query and returns at the empty-list check.
     */
    private void pushDashBoardsToServer(Character type, List<Object> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        List<Object> entitiesForMerge = new ArrayList<>();

        // record keys are grouped in chunks of fewer than 1000 per IN clause
        List<String> recKeysList = new ArrayList<String>();
        Integer count = 0;
        String recKeys = "";
        for (Object object : list) {
            if (object instanceof EpDashboard) {
                EpDashboard epDashboard = (EpDashboard) object;
                // For POPUP, notes already carrying a popup date are left out of the key list. If
                // every note is left out, the method returns at the empty-keys check.
                if (NotificationView.POPUP.equals(type)
                        && epDashboard.getPopupDate() != null) {
                    continue;
                }
                count++;
                // Reaching 1000 closes the current chunk at 999 keys and starts a new one with
                // this key. For example, 1000 keys give one chunk of 999 and one chunk of 1.
                if (count == 1000) {
                    recKeysList.add(recKeys);
                    recKeys = epDashboard.getRecKey() + "";
                    count = 1;
                } else {
                    recKeys = recKeys == null || "".equals(recKeys)
                            ? epDashboard.getRecKey() + ""
                            : recKeys + NotificationView.COMMA + epDashboard.getRecKey();
                }
            }
        }
        if (recKeys == null || recKeys.length() == 0) {
            return;
        }

        recKeysList.add(recKeys);

        // With several chunks, the IN lists are joined with OR inside parentheses, so the
        // null-date filter applies to all of them together.
        if (NotificationView.POPUP.equals(type)) {
            StringBuilder stringBuilder = new StringBuilder();
            if (recKeysList.size() == 1) {
                stringBuilder.append("SELECT * FROM EP_DASHBOARD WHERE REC_KEY IN (");
                stringBuilder.append(recKeysList.get(0));
                stringBuilder.append(") AND POPUP_DATE IS NULL");
            } else {
                count = 0;
                for (String keys : recKeysList) {
                    if (count == 0) {
                        stringBuilder.append("SELECT * FROM EP_DASHBOARD WHERE (REC_KEY IN (");
                        stringBuilder.append(keys);
                        stringBuilder.append(") ");
                    } else {
                        stringBuilder.append("OR REC_KEY IN (");
                        stringBuilder.append(keys);
                        stringBuilder.append(") ");
                    }
                    count++;

                }
                stringBuilder.append(") AND POPUP_DATE IS NULL");
            }
            String sql = stringBuilder.toString();

            // Records already stamped on the server come back filtered out, so only records the
            // server still has unstamped are updated and pushed.
            entitiesForMerge = EPBRemoteFunctionCall.pullEntities(sql, EpDashboard.class);

            if (entitiesForMerge == null || entitiesForMerge.isEmpty()) {
                return;
            }
            java.util.Date popupDate = new java.util.Date();
            for (Object object : entitiesForMerge) {
                EpDashboard epDashboard = (EpDashboard) object;
                epDashboard.setPopupDate(popupDate);

            }
        } else if (NotificationView.OPEN.equals(type)) {
            StringBuilder stringBuilder = new StringBuilder();
            if (recKeysList.size() == 1) {
                stringBuilder.append("SELECT * FROM EP_DASHBOARD WHERE REC_KEY IN (");
                stringBuilder.append(recKeysList.get(0));
                stringBuilder.append(") AND ACK_DATE IS NULL");
            } else {
                count = 0;
                for (String keys : recKeysList) {
                    if (count == 0) {
                        stringBuilder.append("SELECT * FROM EP_DASHBOARD WHERE (REC_KEY IN (");
                        stringBuilder.append(keys);
                        stringBuilder.append(") ");
                    } else {
                        stringBuilder.append("OR REC_KEY IN (");
                        stringBuilder.append(keys);
                        stringBuilder.append(") ");
                    }
                    count++;

                }
                stringBuilder.append(") AND ACK_DATE IS NULL");
            }
            String sql = stringBuilder.toString();

            entitiesForMerge = EPBRemoteFunctionCall.pullEntities(sql, EpDashboard.class);

            if (entitiesForMerge == null || entitiesForMerge.isEmpty()) {
                return;
            }
            java.util.Date openDate = new java.util.Date();
            for (Object object : entitiesForMerge) {
                EpDashboard epDashboard = (EpDashboard) object;
                epDashboard.setAckDate(openDate);
            }
        }

        // Also reached with the initial empty list when the marker is neither POPUP nor OPEN.
        if (entitiesForMerge == null || entitiesForMerge.isEmpty()) {
            return;
        }

        Properties properties = EPBRemoteFunctionCall.customPushEntities(this.clientApplicationHome.getCharset(), this.clientApplicationHome.getAppCode(), this.clientApplicationHome.getOrgId(), this.clientApplicationHome.getLocId(), this.clientApplicationHome.getUserId(), entitiesForMerge, new String[0]);
        entitiesForMerge.clear();

        // Only a responsive, positive reply to a POPUP push stamps the local objects and stores
        // them locally. After that, later pushes of the same notes skip them. OPEN pushes leave
        // the local copies unchanged here.
        if (EPBRemoteFunctionCall.isResponsive(properties) && EPBRemoteFunctionCall.isPositiveResponse(properties) && NotificationView.POPUP.equals(type)) {
            java.util.Date popupDate = new java.util.Date();
            for (Object object : list) {
                EpDashboard epDashboard = (EpDashboard) object;
                epDashboard.setPopupDate(popupDate);

            }
            EpbApplicationUtility.mergeOrPersistEntityBeanWithRecKey(list);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        toggleViewPlaceHolder = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        scrollPane = new javax.swing.JScrollPane();
        notificationTable = new javax.swing.JTable();

        // The panel, scroll pane, viewport and table are all non-opaque, so the parent's
        // background shows behind the notification rows.
        setOpaque(false);

        scrollPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setOpaque(false);

        notificationTable.setOpaque(false);
        scrollPane.setViewportView(notificationTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Every child stretches to the full panel width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
            .addComponent(separator)
            .addComponent(toggleViewPlaceHolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom with no gaps: the 25-pixel toggle slot, the separator, then the scroll
        // pane, which takes all remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(toggleViewPlaceHolder, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE))
        );
    }
}
