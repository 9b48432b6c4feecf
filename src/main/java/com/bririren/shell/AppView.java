/*
 * Shows a package's applications as an indented, collapsible tree drawn in a one-column JTable.
 * The constructor loads every enabled row once and files each one under its parent id in
 * refAppIdToEpApps. refreshRows then walks that map depth-first into two parallel lists: rows,
 * which the table model serves, and depths, which the renderer turns into a left indent. Opening a
 * folder only toggles its id in collapsedAppIds and rebuilds the lists. Opening anything else is
 * handed to the application pool. The panel registers itself as a pool listener, so cleanup must
 * be called to remove it.
 */
package com.bririren.shell;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.ApplicationPoolListener;
import com.bririren.framework.BundleControl;
import com.bririren.framework.UISetting;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpApp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The application menu of the user's pack: folders (type G) and the applications under them,
 * drawn with AppCellView. Double-click or Enter opens an application through the pool, or opens
 * and closes a folder; the popup stars an application as a favourite or takes the star away.
 */
class AppView extends JPanel implements ApplicationPoolListener {

    private static final Log LOG = LogFactory.getLog(AppView.class);
    /**
     * The APP_TYPE value that marks a folder, meaning a row whose APP_ID other rows name as their
     * REF_APP_ID.
     */
    private static final Character APP_TYPE_G = 'G';
    private static final Character CHARACTER_Y = 'Y';
    /**
     * Map key for top-level rows, which are the ones whose REF_APP_ID is null.
     */
    private static final String ROOT_APP_ID = "0";
    /**
     * Pixels of left indent per level of depth.
     */
    private static final int INDENT = 16;
    private static final String ACTION_MAP_KEY_ENTER = "enter";

    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    private final ApplicationHome clientApplicationHome;
    private final String packId;
    private final AppCellView appCellView;
    /**
     * Parent id mapped to its children in query order (APP_TYPE, then APP_ID). It is filled once
     * by loadApps and only read after that.
     */
    private final Map<String, List<EpApp>> refAppIdToEpApps = new HashMap<>();
    /**
     * Ids of the folders the user has closed. An id that is absent means the folder is open, so
     * every folder starts expanded. The set survives refreshRows.
     */
    private final Set<String> collapsedAppIds = new HashSet<>();
    /**
     * rows and depths always have the same length: depths.get(i) is the indent level of
     * rows.get(i). Both are rebuilt together only in refreshRows.
     */
    private final List<EpApp> rows = new ArrayList<>();
    private final List<Integer> depths = new ArrayList<>();
    private final AbstractTableModel appTableModel;
    private final JTable appTable = new JTable();

    AppView(ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;
        this.packId = BusinessUtility.getPackId(clientApplicationHome);
        this.appCellView = new AppCellView(clientApplicationHome);
        // The model's single column returns the EpApp itself, and the renderer casts it back.
        appTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return rows.get(rowIndex);
            }
        };
        appTable.setName("appTable");
        appTable.setModel(appTableModel);
        appTable.setTableHeader(null);
        appTable.setShowVerticalLines(false);
        appTable.setIntercellSpacing(new Dimension(0, 1));
        appTable.setGridColor(UISetting.getTableGridColor());
        appTable.setOpaque(UISetting.isTableOpaque());
        appTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        appTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // One shared AppCellView paints every cell. It is set up again for each row, and
                // its left border supplies the indent; for example, depth 2 gives 2 * 16 = 32
                // pixels.
                appCellView.setup((EpApp) value, isSelected);
                appCellView.setBorder(BorderFactory.createEmptyBorder(0, depths.get(row) * INDENT, 0, 0));
                return appCellView;
            }
        });
        // Row height follows the cell view's preferred height plus 2 pixels.
        appTable.setRowHeight(appCellView.getPreferredSize().height + 2);
        appTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click opens a row. A click that is a popup trigger is left to
                // doShowPopup.
                if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
                    doOpen();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup check runs on both press and release because platforms differ on which
                // of the two events is the popup trigger.
                doShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                doShowPopup(e);
            }
        });
        // Enter is bound in the WHEN_FOCUSED map, which Swing consults before the table's own
        // ancestor bindings. Enter therefore runs doOpen instead of moving to the next row.
        appTable.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_MAP_KEY_ENTER);
        appTable.getActionMap().put(ACTION_MAP_KEY_ENTER, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doOpen();
            }
        });
        final JScrollPane scrollPane = new JScrollPane(appTable);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setLayout(new BorderLayout());
        setOpaque(false);
        add(scrollPane, BorderLayout.CENTER);

        // The rows are loaded before the panel registers with the pool. That registration lasts
        // until cleanup removes it.
        loadApps();
        ApplicationPool.getInstance().addApplicationPoolListener(this);
    }

    /**
     * Call this when the view is discarded. It undoes the pool registration made in the
     * constructor and drops the loaded rows.
     */
    void cleanup() {
        ApplicationPool.getInstance().removeApplicationPoolListener(this);
        refAppIdToEpApps.clear();
        rows.clear();
        depths.clear();
        appCellView.cleanup();
    }

    @Override
    public void applicationOpened(Application application) {
        // Pool events change no rows; the table is only repainted.
        appTable.repaint();
    }

    @Override
    public void applicationClosed(Application application) {
        appTable.repaint();
    }

    @Override
    public void applicationActivated(Application application) {
        appTable.repaint();
    }

    /**
     * The enabled rows of the pack, or of EP_APP when the user has no pack, grouped by their
     * folder.
     */
    private void loadApps() {
        final List<Object> epApps;
        // With a pack, the pack's own APP_ID and REF_APP_ID shape the tree. A row is shown only
        // when it is enabled in both EP_APP_PACK and EP_APP, which are joined on APP_CODE.
        if (packId != null && !packId.isEmpty()) {
            epApps = LocalPersistence.getResultList(EpApp.class,
                    "SELECT EP_APP_PACK.APP_ID, EP_APP_PACK.REF_APP_ID, EP_APP_PACK.APP_CODE, APP_TYPE, APP_URL, IMG_URL, INTERNAL, SYS_FLG "
                    + "FROM EP_APP_PACK, EP_APP WHERE EP_APP_PACK.APP_CODE = EP_APP.APP_CODE AND PACK_ID = ? "
                    + "AND EP_APP_PACK.APP_ENABLE = 'Y' AND EP_APP.APP_ENABLE = 'Y' ORDER BY APP_TYPE, EP_APP_PACK.APP_ID", packId);
        } else {
            epApps = LocalPersistence.getResultList(EpApp.class,
                    "SELECT APP_ID, REF_APP_ID, APP_CODE, APP_TYPE, APP_URL, IMG_URL, INTERNAL, SYS_FLG "
                    + "FROM EP_APP WHERE APP_ENABLE = 'Y' ORDER BY APP_TYPE, APP_ID");
        }
        for (Object object : epApps) {
            final EpApp epApp = (EpApp) object;
            // The display name is looked up per row from the pack, the code and the client's
            // charset.
            epApp.setAppName(BusinessUtility.getAppName(packId, epApp.getAppCode(), clientApplicationHome.getCharset()));
            // A null parent files the row under "0". A row whose REF_APP_ID names no loaded folder
            // is never reached by addRows and does not appear.
            final String refAppId = epApp.getRefAppId() == null ? ROOT_APP_ID : epApp.getRefAppId();
            if (!refAppIdToEpApps.containsKey(refAppId)) {
                refAppIdToEpApps.put(refAppId, new ArrayList<EpApp>());
            }
            refAppIdToEpApps.get(refAppId).add(epApp);
        }
        LOG.debug("apps in menu: " + epApps.size());
        // Only ids and names are cached; the visible list is derived from them.
        refreshRows();
    }

    /**
     * Rebuilds the visible list from scratch and tells the table that all data changed. doOpen
     * restores the selection after calling this.
     */
    private void refreshRows() {
        rows.clear();
        depths.clear();
        addRows(ROOT_APP_ID, 0);
        appTableModel.fireTableDataChanged();
    }

    private void addRows(String refAppId, int depth) {
        final List<EpApp> children = refAppIdToEpApps.get(refAppId);
        // Recursion stops past depth 8, so at most levels 0 to 8 are shown. A loop in REF_APP_ID
        // values therefore cannot recurse forever.
        if (children == null || depth > 8) {
            return;
        }
        // The walk is pre-order: each folder is followed by its visible descendants. For example,
        // folder A (id 10) holding app B gives rows [A, B] with depths [0, 1]; after 10 is
        // collapsed it gives [A] with depths [0].
        for (EpApp epApp : children) {
            rows.add(epApp);
            depths.add(depth);
            if (APP_TYPE_G.equals(epApp.getAppType()) && !collapsedAppIds.contains(epApp.getAppId())) {
                addRows(epApp.getAppId(), depth + 1);
            }
        }
    }

    /**
     * Opens the selected application, or opens or closes the selected folder.
     */
    private void doOpen() {
        final int selectedIndex = appTable.getSelectedRow();
        // getSelectedRow is -1 when nothing is selected.
        if (selectedIndex < 0 || selectedIndex >= rows.size()) {
            return;
        }
        final EpApp epApp = rows.get(selectedIndex);
        if (APP_TYPE_G.equals(epApp.getAppType())) {
            // remove returns true when the folder was closed, which opens it. Otherwise the id is
            // added, which closes it.
            if (!collapsedAppIds.remove(epApp.getAppId())) {
                collapsedAppIds.add(epApp.getAppId());
            }
            refreshRows();
            // The folder row itself stays in the list, because collapsing hides only its
            // descendants, so indexOf finds it again.
            final int index = rows.indexOf(epApp);
            appTable.getSelectionModel().setSelectionInterval(index, index);
            return;
        }
        // A non-folder row is opened through the pool by its APP_CODE.
        ApplicationPool.getInstance().openApplication(epApp.getAppCode(), clientApplicationHome, null);
    }

    private void doShowPopup(MouseEvent mouseEvent) {
        if (!mouseEvent.isPopupTrigger()) {
            return;
        }
        final int row = appTable.rowAtPoint(mouseEvent.getPoint());
        // Favourites are kept per pack, so no popup is shown without one. rowAtPoint returns -1
        // below the last row.
        if (row < 0 || packId == null || packId.isEmpty()) {
            return;
        }
        final EpApp epApp = rows.get(row);
        // Folders and rows flagged 'Y' as internal or system get no popup.
        if (APP_TYPE_G.equals(epApp.getAppType()) || CHARACTER_Y.equals(epApp.getInternal()) || CHARACTER_Y.equals(epApp.getSysFlg())) {
            return;
        }
        // The row under the pointer becomes the selection, so the popup plainly refers to it.
        appTable.getSelectionModel().setSelectionInterval(row, row);
        // The favourite state is read when the popup is built, and the menu action applies the
        // opposite state.
        final boolean favorite = ShellUtility.getInstance().isFavoriteApp(packId, epApp, clientApplicationHome.getUserId());
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new AbstractAction(bundle.getString(favorite ? "ACTION_REMOVE_FROM_FAVORITE" : "ACTION_ADD_TO_FAVORITE"),
                new ImageIcon(getClass().getResource(favorite ? "/com/bririren/shell/resource/remove16.png" : "/com/bririren/shell/resource/fav16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doUpdateFavorite(epApp, !favorite);
            }
        });
        popupMenu.show(appTable, mouseEvent.getX(), mouseEvent.getY());
    }

    private void doUpdateFavorite(EpApp epApp, boolean addToFavorite) {
        // The table repaints only when updateFavorite reports success.
        if (ShellUtility.getInstance().updateFavorite(packId, epApp.getAppId(), clientApplicationHome.getUserId(), addToFavorite)) {
            appTable.repaint();
        }
    }
}
