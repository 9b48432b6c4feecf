/*
 * Keeps a one-column Swing table of the applications that ApplicationPool reports as open, with
 * one EpApp row per Application. The pool's open, close and activate callbacks add, remove or
 * select rows, and selecting a row asks the pool to activate that row's application. Each row's
 * EpApp is read from LocalPersistence when its application first opens; after that, the list and
 * both lookup maps must change together. A right-click menu, the toolbar sort buttons and Ctrl+C
 * act on the selected row. The constructor builds every action, listener and comparator before
 * initComponents and postInit, because postInit wires them into the table and registers with the
 * pool.
 */
package com.bririren.shell;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.ApplicationPoolListener;
import com.bririren.framework.BundleControl;
import com.bririren.framework.Formatting;
import com.bririren.framework.UISetting;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RecentView extends JPanel implements ApplicationPoolListener {

    /**
     * Field initializers such as bundle, epApps and the selection model have already run when this
     * body starts, so the actions can read localized names from bundle here.
     */
    RecentView(ApplicationHome clientApplicationHome) { //NOPMD
        this.clientApplicationHome = clientApplicationHome;
        this.packId = BusinessUtility.getPackId(this.clientApplicationHome);
        recentCellView = new RecentCellView(this.clientApplicationHome);
        // The model has one column, and each cell's value is the EpApp itself; the renderer
        // depends on that when it casts the value.
        recentTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return epApps.size();
            }
            @Override
            public int getColumnCount() {
                return 1;
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) { //NOPMD
                return epApps.get(rowIndex);
            }
        };
        // One RecentCellView is reused for every row: setup refills it with the row's EpApp and
        // selection state, and it is returned as the component that paints the row.
        recentTableCellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) { //NOPMD
                recentCellView.setup((EpApp) value, isSelected);
                return recentCellView;
            }
            @Override
            public boolean isOpaque() {
                return false;
            }
        };
        // Popup handling is hooked to both press and release because Swing reports the popup
        // trigger on different events on different platforms; doShowPopup ignores the one that is
        // not the trigger.
        recentTableMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                doShowPopup(e);
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                doShowPopup(e);
            }
        };
        recentTableSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                doRecentTableSelectionChanged(e);
            }
        };
        addToFavoriteAction = new AbstractAction(
                bundle.getString("ACTION_ADD_TO_FAVORITE"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/fav16.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doUpdateFavorite(true);
            }
        };
        removeFromFavoriteAction = new AbstractAction(
                bundle.getString("ACTION_REMOVE_FROM_FAVORITE"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/remove16.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doUpdateFavorite(false);
            }
        };
        gotoSettingsAction = new AbstractAction(bundle.getString("ACTION_GOTO_SETTINGS")) {
            public void actionPerformed(ActionEvent e)   {
                doGotoSettingsOrConfigs(true);
            }
        };
        gotoConfigsAction = new AbstractAction(bundle.getString("ACTION_GOTO_CONFIGS")) {
            public void actionPerformed(ActionEvent e)   {
                doGotoSettingsOrConfigs(false);
            }
        };
        closeApplicationAction = new AbstractAction(
                bundle.getString("ACTION_CLOSE_APPLICATION"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/close16_3.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doCloseApplication();
            }
        };
        sortByTimeAction = new AbstractAction(bundle.getString("ACTION_SORT_BY_TIME"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/time16.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doSort(SORT_BY_TIME);
            }
        };
        sortByIdAction = new AbstractAction(bundle.getString("ACTION_SORT_BY_ID"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/name16_2.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doSort(SORT_BY_ID);
            }
        };
        sortByTypeAction = new AbstractAction(bundle.getString("ACTION_SORT_BY_TYPE"),
                new ImageIcon(getClass().getResource("/com/bririren/shell/resource/type16_4.png"))) {
            public void actionPerformed(ActionEvent e)   {
                doSort(SORT_BY_TYPE);
            }
        };
        copyCellValueAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e)   {
                doCopyCellValue();
            }
        };
        // The three comparators delegate to the doCompare methods; doSort stores the chosen one in
        // currentComparator so that rows opened later are placed by the same order.
        timeComparator = new Comparator<EpApp>() {
            public int compare(EpApp epApp1, EpApp epApp2) {
                return doCompareTime(epApp1, epApp2);
            }
        };
        idComparator = new Comparator<EpApp>() {
            public int compare(EpApp epApp1, EpApp epApp2) {
                return doCompareId(epApp1, epApp2);
            }
        };
        typeComparator = new Comparator<EpApp>() {
            public int compare(EpApp epApp1, EpApp epApp2) {
                return doCompareType(epApp1, epApp2);
            }
        };
        // initComponents must run before postInit, because postInit configures the table, scroll
        // pane and toggle buttons that initComponents creates.
        initComponents();
        postInit();
    }

    // public
    @Override
    public void applicationOpened(Application openedApplication) {
        EpApp epApp;
        // An application already in the view is not looked up again; its existing row is only
        // re-sorted and reselected.
        if(applicationToEpApp.containsKey(openedApplication))  {
            epApp = applicationToEpApp.get(openedApplication);
        } else  {
            String appCode = openedApplication.getApplicationHome().getAppCode();
            epApp = getEpApp(appCode);
            // getEpApp returns null when neither query finds the app code, so such applications
            // never get a row and later callbacks for them return early.
            if(epApp == null)   {
                return;
            }

            // New rows go to the front, so while no comparator is chosen the newest application
            // appears on top.
            epApps.add(0, epApp);
            epAppToApplication.put(epApp, openedApplication);
            applicationToEpApp.put(openedApplication, epApp);
        }
        Collections.sort(epApps, currentComparator);
        recentTableModel.fireTableDataChanged();
        int index = epApps.indexOf(epApp);
        // Selecting the row fires the selection listener when the selection changes, which calls
        // activateApplication for this same application.
        recentTableSelectionModel.setSelectionInterval(index, index);
    }

    @Override
    public void applicationClosed(Application closedApplication) {
        if(! applicationToEpApp.containsKey(closedApplication))  {
            return;
        }
        EpApp epApp = applicationToEpApp.get(closedApplication);
        // Relies on the invariant that every EpApp in applicationToEpApp is also in epApps; both
        // maps and the list are updated together here and in applicationOpened.
        int index = epApps.indexOf(epApp);
        epApps.remove(index);

        epAppToApplication.remove(epApp);
        applicationToEpApp.remove(closedApplication);
        recentTableModel.fireTableDataChanged();
    }

    @Override
    public void applicationActivated(Application activatedApplication) {
        if(! applicationToEpApp.containsKey(activatedApplication))  {
            return;
        }

        EpApp epApp = applicationToEpApp.get(activatedApplication);
        int index = epApps.indexOf(epApp);
        // Only moves the highlight; if the row was already selected, DefaultListSelectionModel
        // fires no event, so nothing is activated again.
        recentTableSelectionModel.setSelectionInterval(index, index);
    }

    /**
     * Empties the list and both maps together so they stay consistent, then lets the shared cell
     * view release its own state.
     */
    public void cleanup(){
        epApps.clear();
        epAppToApplication.clear();
        applicationToEpApp.clear();
        recentCellView.cleanup();
    }

    private void postInit()    {
        customizeTable();
        customizeScrollPane();

        sortByTimeToggleButton.setAction(sortByTimeAction);
        sortByIdToggleButton.setAction(sortByIdAction);
        sortByTypeToggleButton.setAction(sortByTypeAction);

        recentTable.addMouseListener(recentTableMouseListener);
        recentTableSelectionModel.addListSelectionListener(recentTableSelectionListener);

        // Registers this view with the pool singleton; from here on, the three callbacks above run
        // for every application the pool opens, closes or activates.
        ApplicationPool.getInstance().addApplicationPoolListener(this);

        // override key stroke enter
        final Action dummyAction = new AbstractAction()  {
            public void actionPerformed(ActionEvent e)   {
            }
        };
        // Binding Enter to an action that does nothing in the table's focused map overrides
        // JTable's default Enter handling, which would move the selection to the next row and,
        // through the selection listener, activate a different application.
        recentTable.getInputMap(WHEN_FOCUSED).put(KEY_STROKE_ENTER, ACTION_MAP_KEY_ENTER);
        recentTable.getActionMap().put(ACTION_MAP_KEY_ENTER, dummyAction);

        // override key stroke ctrl+c
        recentTable.getInputMap(WHEN_FOCUSED).put(KEY_STROKE_CTRL_C, ACTION_MAP_KEY_CTRL_C);
        // Ctrl+C is routed to copyCellValueAction, so it puts doCopyCellValue's text on the
        // clipboard instead of JTable's default copy of cell values.
        recentTable.getActionMap().put(ACTION_MAP_KEY_CTRL_C, copyCellValueAction);
    }

    private void customizeTable()   {
        recentTable.setDefaultRenderer(Object.class, recentTableCellRenderer);
        recentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Row height follows the cell view's preferred height plus two pixels, so every row fits
        // the full cell view.
        recentTable.setRowHeight(recentCellView.getPreferredSize().height + 2);
        // A spacing of zero horizontally and one pixel vertically leaves only a thin horizontal
        // line between rows; vertical grid lines are also turned off.
        recentTable.setIntercellSpacing(INTERCELL_SPACE);
        recentTable.setShowVerticalLines(false);
        recentTable.setAutoCreateRowSorter(false);
        recentTable.setAutoCreateColumnsFromModel(true);
        recentTable.setGridColor(UISetting.getTableGridColor());
        recentTable.setOpaque(UISetting.isTableOpaque());

        recentTable.setModel(recentTableModel);
        recentTable.setSelectionModel(recentTableSelectionModel);
        // With no header and a single column, the table reads as a plain list; single selection
        // lets every handler use getMinSelectionIndex as the selected row.
        recentTable.setTableHeader(null);
        recentTableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private void customizeScrollPane()  {
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Tries the pack-specific join first, filtered by packId and appCode; if that yields nothing,
     * it falls back to EP_APP alone by appCode, and it returns null only when both queries are
     * empty.
     */
    private EpApp getEpApp(String appCode) {
        @SuppressWarnings("unchecked")
        List<Object> epAppResultList = LocalPersistence.getResultList(
                EpApp.class,
                "SELECT EP_APP_PACK.APP_ID, EP_APP_PACK.REF_APP_ID, EP_APP_PACK.APP_CODE, "
                + "APP_TYPE, APP_URL, IMG_URL, INTERNAL, SYS_FLG "
                + "FROM EP_APP_PACK, EP_APP WHERE EP_APP_PACK.APP_CODE = EP_APP.APP_CODE "
                + "AND PACK_ID = ? AND EP_APP_PACK.APP_CODE = ? "
                + "ORDER BY APP_TYPE, EP_APP_PACK.APP_ID",
                new Object[]{packId, appCode});
        if(epAppResultList == null || epAppResultList.isEmpty())   {
            epAppResultList = LocalPersistence.getResultList(
                    EpApp.class,
                    "SELECT APP_ID, REF_APP_ID, APP_CODE, APP_TYPE, APP_URL, IMG_URL, INTERNAL, SYS_FLG "
                    + "FROM EP_APP WHERE APP_CODE = ?",
                    new Object[]{appCode});
            if(epAppResultList == null || epAppResultList.isEmpty())   {
                return null;
            }
        }
        // Only the first row is used; with the pack query, rows are ordered by APP_TYPE and then
        // APP_ID.
        EpApp epApp = (EpApp) epAppResultList.get(0);
        epAppResultList.clear();

        // The display name is resolved per pack and in the client's charset, rather than read from
        // the query row.
        epApp.setAppName(BusinessUtility.getAppName(packId, epApp.getAppCode(), clientApplicationHome.getCharset()));
        // Helpfile holds the open time as "(" + formatted time + ")"; it is what the row shows as
        // its time, what doCompareTime sorts on, and what Ctrl+C copies.
        epApp.setHelpfile("(" + Formatting.getTimeFormatInstance().
                format(new Date(System.currentTimeMillis())) + ")");
        // The record key is negative and is offset by the current row count; for example, at 1000
        // ms with two rows it becomes -1002.
        epApp.setRecKey(new BigDecimal(-1L * (System.currentTimeMillis() + epApps.size())));

        // The row is a copy wrapped in ComparableEpApp, so sorting with a null comparator falls
        // back to its natural order.
        return new ComparableEpApp(epApp);
    }

    private void doRecentTableSelectionChanged(ListSelectionEvent e)    {
        // Events fired while the selection is still changing are skipped, so the pool is asked to
        // activate an application once, when the selection settles.
        if(e.getValueIsAdjusting()) {
            return;
        }

        // The range check also covers -1, which is returned when the selection is cleared, for
        // example after fireTableDataChanged.
        int selectionIndex = recentTableSelectionModel.getMinSelectionIndex();
        if(selectionIndex < 0 || selectionIndex >= epApps.size()) {
            return;
        }
        EpApp epApp = epApps.get(selectionIndex);
        Application application = epAppToApplication.get(epApp);
        ApplicationPool.getInstance().activateApplication(application);
    }

    private void doShowPopup(MouseEvent mouseEvent) {
        if(! mouseEvent.isPopupTrigger()) {
            return;
        }
        int row = recentTable.rowAtPoint(mouseEvent.getPoint());
        if(row < 0) {
            return;
        }
        // Rows whose app type is 'G' get no menu at all, and the row is not selected.
        EpApp epApp = epApps.get(row);
        if(APP_TYPE_G.equals(epApp.getAppType())) {
            return;
        }
        // The clicked row is selected before the menu is shown because every menu action works on
        // the selected row, not on the click point.
        recentTableSelectionModel.setSelectionInterval(row, row);
        JPopupMenu popupMenu = new JPopupMenu();
        // The favorite item, add or remove depending on the current state, is offered only for
        // apps that are neither internal nor system apps; settings and configs are always offered.
        if (!ShellUtility.getInstance().isInternalApp(epApp.getAppCode()) &&
                ! ShellUtility.getInstance().isSystemApp(epApp.getAppCode())) {
            popupMenu.add(ShellUtility.getInstance().isFavoriteApp(packId, epApp, clientApplicationHome.getUserId()) ?
                    removeFromFavoriteAction : addToFavoriteAction);
            popupMenu.add(new JPopupMenu.Separator());
        }
        popupMenu.add(gotoSettingsAction);
        popupMenu.add(gotoConfigsAction);
        // System apps have no close item, so they can't be closed from this menu.
        if(! ShellUtility.getInstance().isSystemApp(epApp.getAppCode())) {
            popupMenu.add(new JPopupMenu.Separator());
            popupMenu.add(closeApplicationAction);
        }
        popupMenu.show(recentTable, mouseEvent.getX(), mouseEvent.getY());
    }

    private void doUpdateFavorite(boolean addToFavorite)   {
        // Favorites are kept per pack, so without a pack id nothing is changed and only a debug
        // message is logged.
        if (packId != null && !packId.isEmpty()) {
            int selectionIndex = recentTableSelectionModel.getMinSelectionIndex();
            if(selectionIndex < 0 || selectionIndex >= epApps.size()) {
                return;
            }
            EpApp epApp = epApps.get(selectionIndex);
            if(APP_TYPE_G.equals(epApp.getAppType())) {
                return;
            }
            // Internal apps, those whose internal flag is 'Y', are skipped here as well, matching
            // the menu, which offers no favorite item for them.
            if(CHARACTER_Y.equals(epApp.getInternal())) {
                return;
            }
            if(ShellUtility.getInstance().updateFavorite(packId, epApp.getAppId(), clientApplicationHome.getUserId(), addToFavorite)) {
                // The row is repainted only when the update reports success, so the cell view can
                // show the new favorite state.
                recentTableModel.fireTableRowsUpdated(selectionIndex, selectionIndex);
            }
        } else {
            LOG.debug("no pack id defined");
        }
    }

    private void doGotoSettingsOrConfigs(boolean gotoSettings)   {
        int selectionIndex = recentTableSelectionModel.getMinSelectionIndex();
        if(selectionIndex < 0 || selectionIndex >= epApps.size()) {
            return;
        }
        EpApp epApp = epApps.get(selectionIndex);
        if(APP_TYPE_G.equals(epApp.getAppType())) {
            return;
        }
        // A copy of the client home with the selected app's code in place of the client's own; it
        // tells the settings or configs application which app to work on.
        ApplicationHome mockupApplicationHome =new ApplicationHome (epApp.getAppCode(),
                clientApplicationHome.getCharset(), clientApplicationHome.getLocId(),
                clientApplicationHome.getOrgId(), clientApplicationHome.getUserId());
        // Opens "SYSSET" for settings or "SYSCFG" for configs and passes both the client home and
        // the home built above.
        ApplicationPool.getInstance().openApplication(gotoSettings ? "SYSSET" : "SYSCFG",
                clientApplicationHome, mockupApplicationHome);
    }

    private void doCloseApplication()   {
        int selectionIndex = recentTableSelectionModel.getMinSelectionIndex();
        if(selectionIndex < 0 || selectionIndex >= epApps.size()) {
            return;
        }
        EpApp epApp = epApps.get(selectionIndex);
        Application application = epAppToApplication.get(epApp);
        ApplicationPool.getInstance().closeApplication(application, 1);
    }

    private void doSort(int sortBy)   {
        // The selected EpApp is saved before sorting so that the same application can be
        // reselected at its new index afterwards.
        int selectedIndex = recentTableSelectionModel.getMinSelectionIndex();
        EpApp epApp = selectedIndex < 0 || selectedIndex >= epApps.size() ? null
                : epApps.get(selectedIndex);
        if (SORT_BY_TIME == sortBy)   {
            // Assigning inside the call both records the comparator for later applicationOpened
            // calls and sorts with it.
            Collections.sort(epApps, currentComparator = timeComparator);
        } else if (SORT_BY_ID == sortBy)   {
            Collections.sort(epApps, currentComparator = idComparator);
        } else if (SORT_BY_TYPE == sortBy)   {
            Collections.sort(epApps, currentComparator = typeComparator);
        } else {
            // An unknown sort code returns without changing the order or currentComparator, and
            // fires no model event.
            return;
        }
        recentTableModel.fireTableDataChanged();

        if(epApp != null)   {
            int index = epApps.indexOf(epApp);
            recentTableSelectionModel.setSelectionInterval(index, index);
        }

    }

    /**
     * Null open times count as an empty string; the negated string comparison puts the greater
     * string first, so "(B)" sorts before "(A)".
     */
    private int doCompareTime(EpApp epApp1, EpApp epApp2) {
        String time1 = epApp1.getHelpfile() == null ? EMPTY_STRING : epApp1.getHelpfile();
        String time2 = epApp2.getHelpfile() == null ? EMPTY_STRING : epApp2.getHelpfile();
        return -time1.compareTo(time2);
    }

    /**
     * App ids sort ascending, with null as empty; equal ids fall back to time order, newest string
     * first.
     */
    private int doCompareId(EpApp epApp1, EpApp epApp2) {
        String id1 = epApp1.getAppId() == null ? EMPTY_STRING : epApp1.getAppId();
        String id2 = epApp2.getAppId() == null ? EMPTY_STRING : epApp2.getAppId();
        int idResult = id1.compareTo(id2);
        if (idResult != 0) {
            return idResult;
        }
        return doCompareTime(epApp1, epApp2);
    }

    private int doCompareType(EpApp epApp1, EpApp epApp2) {
        Character sysFlg1 = epApp1.getSysFlg() == null ? CHARACTER_N : epApp1.getSysFlg();
        Character sysFlg2 = epApp2.getSysFlg() == null ? CHARACTER_N : epApp2.getSysFlg();
        // Negating puts 'Y' before 'N': 'Y'.compareTo('N') is 11, negated to -11, so system apps
        // come first and a null flag counts as 'N'.
        int sysFlgResult = -sysFlg1.compareTo(sysFlg2);
        if (sysFlgResult != 0) {
            return sysFlgResult;
        }
        Character internal1 = epApp1.getInternal() == null ? CHARACTER_N : epApp1.getInternal();
        Character internal2 = epApp2.getInternal() == null ? CHARACTER_N : epApp2.getInternal();
        int internalResult = -internal1.compareTo(internal2);
        if (internalResult != 0) {
            return internalResult;
        }
        // Ties on both flags are decided by app id, then by time.
        return doCompareId(epApp1, epApp2);
    }

    private void doCopyCellValue() {
        int selectionIndex = recentTableSelectionModel.getMinSelectionIndex();
        if(selectionIndex < 0 || selectionIndex >= epApps.size()) {
            return;
        }
        EpApp epApp = epApps.get(selectionIndex);
        String appId = epApp.getAppId();
        String appCode = epApp.getAppCode();
        String time = epApp.getHelpfile();
        String appName = epApp.getAppName();
        // A system app is labelled with the system suffix even if it is also internal; apps that
        // are neither get no label.
        String type = ShellUtility.getInstance().
                isSystemApp(appCode) ? stringSystemApp :
                ShellUtility.getInstance().isInternalApp(appCode) ?
                stringInternalApp : EMPTY_STRING;

        // Each separator is added only when something was written before it. For a non-system app
        // with id A1, code C1, time T, name N and no label, the text is "A1\tC1\tT\nN\t"; when the
        // code equals the id, the code slot stays empty.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ShellUtility.getInstance().
                isSystemApp(appCode)? EMPTY_STRING : appId);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : TAB).
                append(appCode != null && ! appCode.equals(appId)? appCode : EMPTY_STRING);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : TAB).append(time);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : LINE_FEED).append(appName);
        stringBuilder.append(stringBuilder.length() == 0 ? EMPTY_STRING : TAB).append(type);

        StringSelection stringSelection = new StringSelection(stringBuilder.toString());
        // The StringSelection is passed as both the contents and the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
    }

    private static final Log LOG = LogFactory.getLog(RecentView.class);

    private static final Dimension INTERCELL_SPACE = new Dimension(0, 1);
    private static final Character APP_TYPE_G = new Character('G');
    private static final Character CHARACTER_Y = new Character('Y');
    private static final Character CHARACTER_N = new Character('N');
    private static final String EMPTY_STRING = "";
    private static final String TAB = "\t";
    private static final String LINE_FEED = "\n";
    /**
     * Codes that doSort uses to choose the comparator; any other value makes doSort do nothing.
     */
    private static final int SORT_BY_TIME = 0;
    private static final int SORT_BY_ID = 1;
    private static final int SORT_BY_TYPE = 2;

    private static final KeyStroke KEY_STROKE_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke KEY_STROKE_CTRL_C = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    private static final String ACTION_MAP_KEY_ENTER = "enter";
    private static final String ACTION_MAP_KEY_CTRL_C = "ctrlC";

    /**
     * Resolved during field initialization, before the constructor body, which reads action names
     * from it.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());

    /**
     * Suffixes that doCopyCellValue appends after the app name for system and internal apps.
     */
    private final String stringSystemApp = " [" + bundle.getString("STRING_SYSTEM_APP") + "]";
    private final String stringInternalApp = " [" + bundle.getString("STRING_INTERNAL_APP") + "]";

    private final ApplicationHome clientApplicationHome;
    private final String packId;
    private final RecentCellView recentCellView;

    /**
     * Table row order: index i here is row i of the model and of the selection model.
     */
    private final List<EpApp> epApps = new ArrayList<EpApp>();
    /**
     * Two-way lookup between rows and pool applications; every add or remove updates both maps and
     * epApps together.
     */
    private final Map<EpApp, Application> epAppToApplication = new HashMap<EpApp, Application>();
    private final Map<Application, EpApp> applicationToEpApp = new HashMap<Application, EpApp>();

    /**
     * Held separately from the table so that handlers can read and set the selection directly,
     * without going through recentTable.
     */
    private final DefaultListSelectionModel recentTableSelectionModel = new DefaultListSelectionModel();
    private final AbstractTableModel recentTableModel;
    private final DefaultTableCellRenderer recentTableCellRenderer;
    private final MouseListener recentTableMouseListener;
    private final ListSelectionListener recentTableSelectionListener;

    private final Action addToFavoriteAction;
    private final Action removeFromFavoriteAction;
    private final Action gotoSettingsAction;
    private final Action gotoConfigsAction;
    private final Action closeApplicationAction;
    private final Action sortByTimeAction;
    private final Action sortByIdAction;
    private final Action sortByTypeAction;
    private final Action copyCellValueAction;
    private final Comparator<EpApp> timeComparator;
    private final Comparator<EpApp> idComparator;
    private final Comparator<EpApp> typeComparator;
    // null until a sort is chosen; the natural order of ComparableEpApp then keeps the insertion order
    private Comparator<EpApp> currentComparator;

    private ButtonGroup buttonGroup;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JTable recentTable;
    private JScrollPane scrollPane;
    private JSeparator separator;
    private JToggleButton sortByIdToggleButton;
    private JToggleButton sortByTimeToggleButton;
    private JToggleButton sortByTypeToggleButton;
    private JToolBar toolBar;

    /**
     * Natural-order wrapper around EpApp, so that Collections.sort with a null currentComparator
     * can sort the rows.
     */
    private static class ComparableEpApp extends EpApp implements Comparable<EpApp> {
        @Override
        public int compareTo(EpApp o) {
            return 0;
        }
        // constructor
        private ComparableEpApp (EpApp source) {
            // Copies the source's bean properties into this instance; if the copy fails, the error
            // is logged and the instance keeps whatever was copied before the failure.
            try  {
                BeanUtils.copyProperties(this, source);
            } catch (Throwable throwable)   {
                LOG.error("error creating instance", throwable);
            }
        }
    }

    /**
     * Builds the toolbar with three grouped toggle buttons and the scroll pane around the table;
     * postInit later gives each button its sort action, which replaces the text and icon set here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        toolBar = new JToolBar();
        sortByTimeToggleButton = new JToggleButton();
        filler1 = new Box.Filler(new Dimension(2, 0), new Dimension(2, 0), new Dimension(2, 32767));
        sortByIdToggleButton = new JToggleButton();
        filler2 = new Box.Filler(new Dimension(2, 0), new Dimension(2, 0), new Dimension(2, 32767));
        sortByTypeToggleButton = new JToggleButton();
        separator = new JSeparator();
        scrollPane = new JScrollPane();
        recentTable = new JTable();

        setOpaque(false);
        toolBar.setBorder(null);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setFocusable(false);
        toolBar.setOpaque(false);
        buttonGroup.add(sortByTimeToggleButton);
        sortByTimeToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/time16.png")));
        sortByTimeToggleButton.setSelected(true);
        sortByTimeToggleButton.setText("Sort by Time");
        sortByTimeToggleButton.setFocusPainted(false);
        sortByTimeToggleButton.setFocusable(false);
        sortByTimeToggleButton.setMaximumSize(new Dimension(300, 22));
        toolBar.add(sortByTimeToggleButton);
        toolBar.add(filler1);
        buttonGroup.add(sortByIdToggleButton);
        sortByIdToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/name16_2.png")));
        sortByIdToggleButton.setText("Sort by ID");
        sortByIdToggleButton.setFocusPainted(false);
        sortByIdToggleButton.setFocusable(false);
        sortByIdToggleButton.setMaximumSize(new Dimension(300, 22));
        toolBar.add(sortByIdToggleButton);
        toolBar.add(filler2);
        buttonGroup.add(sortByTypeToggleButton);
        sortByTypeToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/type16_4.png")));
        sortByTypeToggleButton.setText("Sort by Type");
        sortByTypeToggleButton.setFocusPainted(false);
        sortByTypeToggleButton.setFocusable(false);
        sortByTypeToggleButton.setMaximumSize(new Dimension(300, 22));
        toolBar.add(sortByTypeToggleButton);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setOpaque(false);
        recentTable.setOpaque(false);
        scrollPane.setViewportView(recentTable);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
            .addComponent(separator)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

}
