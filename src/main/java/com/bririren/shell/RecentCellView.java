/*
 * Renders each recently opened app as one list row. The constructor builds a fixed GroupLayout of
 * labels once and looks up the pack id, and setup then refills the text, colours, opacity and
 * icons for the given EpApp and selection state. Row icons come from a static table keyed by the
 * app's image URL keyword, falling back to the generic app icon. The favourite star and the system
 * or internal tag are decided by ShellUtility for this pack and user.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpApp;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * One row of the Recent list: icon, app id and code, the name with its type tag, the opening
 * time and the favourite star. One instance paints every row, so setup sets everything it shows.
 */
class RecentCellView extends JPanel {

    private static final Color FOREGROUND_SELECTED = Color.WHITE;
    private static final Color FOREGROUND_UNSELECTED = Color.BLACK;
    private static final Color BACKGROUND_SELECTED = new Color(0, 162, 232);
    /**
     * Filled once by the static block below and read only by getIcon, so all rows share the same
     * icon objects.
     */
    private static final Map<String, Icon> IMG_URL_TO_ICON = new HashMap<>();
    private static final Icon ICON_APP = new ImageIcon(RecentCellView.class.getResource("/com/bririren/shell/resource/app32.png"));
    private static final Icon ICON_FAVORITE = new ImageIcon(RecentCellView.class.getResource("/com/bririren/shell/resource/fav16.png"));

    static {
        // Keys must match an image URL exactly: "report" maps to report32.png, while any other
        // value falls back to ICON_APP in getIcon.
        for (String keyword : new String[]{"enquiry", "document", "master", "report", "prepare", "setting"}) {
            IMG_URL_TO_ICON.put(keyword, new ImageIcon(RecentCellView.class.getResource("/com/bririren/shell/resource/" + keyword + "32.png")));
        }
    }

    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    private final ApplicationHome clientApplicationHome;
    private final String packId;
    private final JLabel iconLabel = new JLabel(ICON_APP);
    private final JLabel appIdLabel = new JLabel("[APP ID]");
    private final JLabel appCodeLabel = new JLabel("[APP CODE]");
    private final JLabel appNameLabel = new JLabel("[APP NAME]");
    private final JLabel timeLabel = new JLabel("(00:00:00)");
    private final JLabel favoriteLabel = new JLabel(ICON_FAVORITE);

    RecentCellView(ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;
        // Computed once per view and reused in every setup call for the favourite check.
        this.packId = BusinessUtility.getPackId(clientApplicationHome);
        // The background is the selection colour but is painted only while the panel is opaque;
        // setup makes it opaque just for a selected row.
        setOpaque(false);
        setBackground(BACKGROUND_SELECTED);
        appIdLabel.setFont(appIdLabel.getFont().deriveFont(Font.BOLD));
        appCodeLabel.setFont(appCodeLabel.getFont().deriveFont(Font.BOLD));
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(6)
                .addComponent(iconLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(appIdLabel)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(appCodeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(timeLabel))
                        .addComponent(appNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(favoriteLabel)
                .addContainerGap());
        // The icon and the star stretch to the full row height, while the texts keep 6-pixel gaps
        // above and below.
        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addGap(6)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(appIdLabel)
                                .addComponent(appCodeLabel)
                                .addComponent(timeLabel))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(appNameLabel)
                        .addGap(6))
                .addComponent(favoriteLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }

    void setup(EpApp epApp, boolean isSelected) {
        final String appCode = epApp.getAppCode();
        final boolean systemApp = ShellUtility.getInstance().isSystemApp(appCode);
        final boolean internalApp = ShellUtility.getInstance().isInternalApp(appCode);
        appIdLabel.setText(epApp.getAppId());
        // The code is shown only when it differs from the app id: with id "ABC" and code "ABC"
        // just "ABC" appears, while with code "XYZ" both appear. A null text leaves the label
        // empty.
        appCodeLabel.setText(appCode != null && !appCode.equals(epApp.getAppId()) ? appCode : null);
        // The system tag wins when an app is both a system and an internal app; otherwise nothing
        // is appended.
        appNameLabel.setText(epApp.getAppName()
                + (systemApp ? " [" + bundle.getString("STRING_SYSTEM_APP") + "]" : internalApp ? " [" + bundle.getString("STRING_INTERNAL_APP") + "]" : ""));
        timeLabel.setText(epApp.getHelpfile());
        final Color foreground = isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED;
        appIdLabel.setForeground(foreground);
        appCodeLabel.setForeground(foreground);
        appNameLabel.setForeground(foreground);
        timeLabel.setForeground(foreground);
        // The foreground and opacity are reset on every call, so a row painted as selected does
        // not carry its colours over to the next unselected row.
        setOpaque(isSelected);
        // A null icon hides the star, while the label keeps its place in the layout.
        favoriteLabel.setIcon(ShellUtility.getInstance().isFavoriteApp(packId, epApp, clientApplicationHome.getUserId()) ? ICON_FAVORITE : null);
        iconLabel.setIcon(getIcon(epApp.getImgUrl()));
    }

    void cleanup() {
    }

    /**
     * The 32-pixel icon of the image URL keyword, as in the app menu.
     */
    private static Icon getIcon(String imgUrl) {
        // A null or unknown image URL finds no entry, so the generic app icon is used.
        final Icon icon = IMG_URL_TO_ICON.get(imgUrl);
        return icon == null ? ICON_APP : icon;
    }
}
