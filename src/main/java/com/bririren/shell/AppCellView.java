/*
 * Renders one application entry as a Swing panel with a narrow status strip, an icon, the app id
 * and code in bold on one row with the name below, and a favorite marker at the right. The
 * constructor resolves the pack id once from the ApplicationHome, builds the GroupLayout and then
 * bolds the id and code fonts. setup fills the labels from an EpApp and colors text and background
 * by selection. It also asks ShellUtility whether the app is a favorite for the current user,
 * tints the status strip when ApplicationPool holds the app code, and picks the icon from fixed
 * tables keyed by app code or image key.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpApp;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel for one app record; it is built once and then refilled through setup, which overwrites
 * what the previous call showed.
 */
class AppCellView extends JPanel {

    private static final Log LOG = LogFactory.getLog(AppCellView.class);

    /**
     * Boxed so it can be compared with equals against the app type from EpApp. A record whose type
     * equals this character takes the app-code icon table in setup; every other type, null
     * included, takes the image-key table.
     */
    private static final Character APP_TYPE_G = new Character('G');

    private static final Color FOREGROUND_SELECTED = Color.WHITE;

    private static final Color FOREGROUND_UNSELECTED = Color.BLACK;

    /**
     * Painted behind the whole cell only when it is selected, because setup makes the panel opaque
     * only in that case.
     */
    private static final Color BACKGROUND_SELECTED = new Color(0, 162, 232);

    /**
     * Fills the narrow status strip when ApplicationPool reports the app code as present.
     */
    private static final Color BACKGROUND_ACTIVE = new Color(255, 201, 14);

    /**
     * Keys compared with EpApp's image key for apps that are not of type 'G'. The match is exact
     * and case-sensitive, so "Report" falls through to ICON_APP.
     */
    private static final String IMG_URL_ENQUIRY = "enquiry";

    private static final String IMG_URL_DOCUMENT = "document";

    private static final String IMG_URL_MASTER = "master";

    private static final String IMG_URL_REPORT = "report";

    private static final String IMG_URL_PREPARE = "prepare";

    private static final String IMG_URL_SETTING = "setting";

    /**
     * Icons are loaded once at class initialization and shared by every cell. ImageIcon's URL
     * constructor fails on a null URL, so a resource missing from the classpath makes this class
     * fail to initialize.
     */
    private static final Icon ICON_ENQUIRY =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/enquiry32.png"));

    private static final Icon ICON_DOCUMENT =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/document32.png"));

    private static final Icon ICON_MASTER =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/master32.png"));

    private static final Icon ICON_REPORT =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/report32.png"));

    private static final Icon ICON_PREPARE =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/prepare32.png"));

    private static final Icon ICON_SETTING =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/setting32.png"));

    private static final Icon ICON_APP =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/app32.png"));

    /**
     * Fallback for 'G' apps whose code matches none of the listed codes.
     */
    private static final Icon ICON_FOLDER =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/folder32_3.png"));

    /**
     * Shown at the right edge only for apps the current user has marked as favorite; otherwise the
     * marker icon is cleared to null.
     */
    private static final Icon ICON_FAVORITE =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/fav16.png"));

    /**
     * ICON_010 through ICON_900 pair one-to-one with the APP_CODE constants of the same suffix in
     * setup.
     */
    private static final Icon ICON_010 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/system32.png"));

    private static final Icon ICON_020 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/generalmaster32.png"));

    private static final Icon ICON_030 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/workflow32.png"));

    private static final Icon ICON_040 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/attachment32.png"));

    private static final Icon ICON_050 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/crm32.png"));

    private static final Icon ICON_060 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/sales32.png"));

    private static final Icon ICON_070 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/purchase32.png"));

    private static final Icon ICON_080 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/postsales32.png"));

    private static final Icon ICON_090 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/retail32.png"));

    private static final Icon ICON_095 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/planning32.png"));

    private static final Icon ICON_100 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/qc32.png"));

    private static final Icon ICON_110 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/pm32.png"));

    private static final Icon ICON_120 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/job32.png"));

    private static final Icon ICON_130 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/logistic32.png"));

    private static final Icon ICON_140 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/inventory32.png"));

    private static final Icon ICON_150 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/warehouse32.png"));

    private static final Icon ICON_160 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/office32.png"));

    private static final Icon ICON_170 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/3pl32.png"));

    private static final Icon ICON_180 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/manufacture32.png"));

    private static final Icon ICON_190 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/asset32.png"));

    private static final Icon ICON_200 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/finance32.png"));

    private static final Icon ICON_210 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/multiorg32.png"));

    private static final Icon ICON_500 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/sms32.png"));

    private static final Icon ICON_600 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/exchange32.png"));

    private static final Icon ICON_700 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/edi32.png"));

    private static final Icon ICON_800 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/bi32.png"));

    private static final Icon ICON_900 =
            new ImageIcon(AppCellView.class.getResource("/com/bririren/shell/resource/report32.png"));

    /**
     * Codes are compared with equals, so they must match exactly, leading zeros included: "10"
     * does not select ICON_010 and falls back to the folder icon.
     */
    private static final String APP_CODE_010 = "010";

    private static final String APP_CODE_020 = "020";

    private static final String APP_CODE_030 = "030";

    private static final String APP_CODE_040 = "040";

    private static final String APP_CODE_050 = "050";

    private static final String APP_CODE_060 = "060";

    private static final String APP_CODE_070 = "070";

    private static final String APP_CODE_080 = "080";

    private static final String APP_CODE_090 = "090";

    private static final String APP_CODE_095 = "095";

    private static final String APP_CODE_100 = "100";

    private static final String APP_CODE_110 = "110";

    private static final String APP_CODE_120 = "120";

    private static final String APP_CODE_130 = "130";

    private static final String APP_CODE_140 = "140";

    private static final String APP_CODE_150 = "150";

    private static final String APP_CODE_160 = "160";

    private static final String APP_CODE_170 = "170";

    private static final String APP_CODE_180 = "180";

    private static final String APP_CODE_190 = "190";

    private static final String APP_CODE_200 = "200";

    private static final String APP_CODE_210 = "210";

    private static final String APP_CODE_500 = "500";

    private static final String APP_CODE_600 = "600";

    private static final String APP_CODE_700 = "700";

    private static final String APP_CODE_800 = "800";

    private static final String APP_CODE_900 = "900";

    private final ApplicationHome clientApplicationHome;

    /**
     * Resolved once in the constructor and reused by every setup call for the favorite lookup, so
     * a pack change after construction is not seen by this cell.
     */
    private final String packId;

    private JLabel appCodeLabel;

    private JLabel appIdLabel;

    private JLabel appNameLabel;

    private JLabel favoriteLabel;

    private JLabel iconLabel;

    /**
     * Label with no text or icon, used only as a colored strip; the layout fixes its width at 6
     * pixels.
     */
    private JLabel statusLabel;

    AppCellView(final ApplicationHome clientApplicationHome) {
        super();
        this.clientApplicationHome = clientApplicationHome;
        // Computed before the components are built so the pack id is ready before any setup call.
        packId = BusinessUtility.getPackId(this.clientApplicationHome);
        initComponents();
        // Must follow initComponents, which creates the labels whose fonts it changes.
        postInit();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        iconLabel = new JLabel();
        appIdLabel = new JLabel();
        appCodeLabel = new JLabel();
        appNameLabel = new JLabel();
        favoriteLabel = new JLabel();
        statusLabel = new JLabel();

        // Transparent by default so an unselected cell shows whatever is painted behind it; setup
        // switches this on each call.
        setOpaque(false);

        // The placeholder icon and bracketed texts are visible only until setup replaces them.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/app32.png"))); // NOI18N

        appIdLabel.setText("[APP ID]");

        appCodeLabel.setText("[APP CODE]");

        appNameLabel.setText("[APP NAME]");

        favoriteLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/fav16.png"))); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Left to right come the 6-pixel status strip, the icon, a text column, the favorite
        // marker and a trailing container gap. The code and name labels may grow to
        // Short.MAX_VALUE, so extra width goes to the text column and not to the icon or the
        // marker.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(iconLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(appIdLabel)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(appCodeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(appNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(favoriteLabel)
                .addContainerGap())
        );
        // Icon, status strip and favorite marker stretch to the full cell height, so the strip
        // runs from top to bottom. The text column is padded by 6 pixels above and below, with id
        // and code centered on one row over the name.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(appIdLabel)
                    .addComponent(appCodeLabel))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(appNameLabel)
                .addGap(6, 6, 6))
            .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(favoriteLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    public void cleanup() {
    }

    private void postInit() {
        // deriveFont keeps the current family and size and only adds bold, so the look and feel's
        // default label font is kept.
        final Font appIdLabelFont = appIdLabel.getFont().deriveFont(Font.BOLD);
        appIdLabel.setFont(appIdLabelFont);
        final Font appCodeLabelFont = appCodeLabel.getFont().deriveFont(Font.BOLD);
        appCodeLabel.setFont(appCodeLabelFont);
    }

    /**
     * Rewrites every text, foreground, opacity and icon the cell shows, in each branch, so nothing
     * from an earlier call carries over. isSelected chooses between the white-on-blue and
     * black-on-transparent looks.
     */
    public void setup(final EpApp epApp, final boolean isSelected) {
        appIdLabel.setText(epApp.getAppId());
        appCodeLabel.setText(epApp.getAppCode());
        appNameLabel.setText(epApp.getAppName());
        // hide the code when it only repeats the id
        if (appIdLabel.getText().equals(appCodeLabel.getText())) {
            // Example: with id "ABC" and code "ABC" the top row shows only "ABC". The comparison
            // uses the label texts after they were set and is case-sensitive, so "abc" and "ABC"
            // both stay visible.
            appCodeLabel.setText(null);
        }
        // Selected cells use white text on the blue background; unselected cells use black text on
        // the transparent panel.
        appIdLabel.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        appCodeLabel.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        appNameLabel.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);

        setOpaque(isSelected);
        // The blue is set on every call but painted only while the panel is opaque, which is when
        // it is selected.
        setBackground(BACKGROUND_SELECTED);
        // The user id is read from the ApplicationHome on each call, so the favorite marker
        // follows whoever the current user is at that moment.
        favoriteLabel.setIcon(ShellUtility.getInstance().isFavoriteApp(packId, epApp, clientApplicationHome.getUserId()) ? ICON_FAVORITE
                : null);
        // Presence in ApplicationPool is checked by app code. When the code is absent, the strip
        // turns transparent and its earlier amber background is no longer painted.
        if (ApplicationPool.getInstance().containsApplication(epApp.getAppCode())) {
            statusLabel.setOpaque(true);
            statusLabel.setBackground(BACKGROUND_ACTIVE);
        } else {
            statusLabel.setOpaque(false);
        }

        // Example: type 'G' with code "060" shows ICON_060, and type 'G' with code "999" shows the
        // folder icon. Any other type with image key "master" shows ICON_MASTER, and with an
        // unknown key it shows the generic app icon.
        if (APP_TYPE_G.equals(epApp.getAppType())) {
            final String appCode = epApp.getAppCode();
            // Each constant is the receiver of equals, so a null app code matches nothing and
            // reaches the folder icon without an exception.
            if (APP_CODE_010.equals(appCode)) {
                iconLabel.setIcon(ICON_010);
            } else if (APP_CODE_020.equals(appCode)) {
                iconLabel.setIcon(ICON_020);
            } else if (APP_CODE_030.equals(appCode)) {
                iconLabel.setIcon(ICON_030);
            } else if (APP_CODE_040.equals(appCode)) {
                iconLabel.setIcon(ICON_040);
            } else if (APP_CODE_050.equals(appCode)) {
                iconLabel.setIcon(ICON_050);
            } else if (APP_CODE_060.equals(appCode)) {
                iconLabel.setIcon(ICON_060);
            } else if (APP_CODE_070.equals(appCode)) {
                iconLabel.setIcon(ICON_070);
            } else if (APP_CODE_080.equals(appCode)) {
                iconLabel.setIcon(ICON_080);
            } else if (APP_CODE_090.equals(appCode)) {
                iconLabel.setIcon(ICON_090);
            } else if (APP_CODE_095.equals(appCode)) {
                iconLabel.setIcon(ICON_095);
            } else if (APP_CODE_100.equals(appCode)) {
                iconLabel.setIcon(ICON_100);
            } else if (APP_CODE_110.equals(appCode)) {
                iconLabel.setIcon(ICON_110);
            } else if (APP_CODE_120.equals(appCode)) {
                iconLabel.setIcon(ICON_120);
            } else if (APP_CODE_130.equals(appCode)) {
                iconLabel.setIcon(ICON_130);
            } else if (APP_CODE_140.equals(appCode)) {
                iconLabel.setIcon(ICON_140);
            } else if (APP_CODE_150.equals(appCode)) {
                iconLabel.setIcon(ICON_150);
            } else if (APP_CODE_160.equals(appCode)) {
                iconLabel.setIcon(ICON_160);
            } else if (APP_CODE_170.equals(appCode)) {
                iconLabel.setIcon(ICON_170);
            } else if (APP_CODE_180.equals(appCode)) {
                iconLabel.setIcon(ICON_180);
            } else if (APP_CODE_190.equals(appCode)) {
                iconLabel.setIcon(ICON_190);
            } else if (APP_CODE_200.equals(appCode)) {
                iconLabel.setIcon(ICON_200);
            } else if (APP_CODE_210.equals(appCode)) {
                iconLabel.setIcon(ICON_210);
            } else if (APP_CODE_500.equals(appCode)) {
                iconLabel.setIcon(ICON_500);
            } else if (APP_CODE_600.equals(appCode)) {
                iconLabel.setIcon(ICON_600);
            } else if (APP_CODE_700.equals(appCode)) {
                iconLabel.setIcon(ICON_700);
            } else if (APP_CODE_800.equals(appCode)) {
                iconLabel.setIcon(ICON_800);
            } else if (APP_CODE_900.equals(appCode)) {
                iconLabel.setIcon(ICON_900);
            } else {
                iconLabel.setIcon(ICON_FOLDER);
            }
        } else {
            final String imgUrl = epApp.getImgUrl();
            // As with the codes, the constant is the receiver of equals, so a null image key
            // matches nothing and ends at ICON_APP.
            if (IMG_URL_ENQUIRY.equals(imgUrl)) {
                iconLabel.setIcon(ICON_ENQUIRY);
            } else if (IMG_URL_DOCUMENT.equals(imgUrl)) {
                iconLabel.setIcon(ICON_DOCUMENT);
            } else if (IMG_URL_MASTER.equals(imgUrl)) {
                iconLabel.setIcon(ICON_MASTER);
            } else if (IMG_URL_REPORT.equals(imgUrl)) {
                iconLabel.setIcon(ICON_REPORT);
            } else if (IMG_URL_PREPARE.equals(imgUrl)) {
                iconLabel.setIcon(ICON_PREPARE);
            } else if (IMG_URL_SETTING.equals(imgUrl)) {
                iconLabel.setIcon(ICON_SETTING);
            } else {
                iconLabel.setIcon(ICON_APP);
            }
        }
    }

}
